/*
 * Creates and reads the SQLite file holding print and scan favorites, one table each, with every
 * row tied to an MFP through target_mfp. Each instance is bound to one MFP id and one table index
 * (0 print, 1 scan). The three select methods filter on that MFP id and run on a database the
 * caller opens, returning a Cursor for the caller to close. Insert, update and delete open a
 * writable database themselves, close it before returning, and update and delete match on _id
 * alone.
 */
package eu.sellalin.ineoprint.ui.common.setting.favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

public class FavoriteDatabaseHelper extends SQLiteOpenHelper {

    /*-- 定数 --*/
    /** ログ用タグ */
    private static final String TAG = FavoriteDatabaseHelper.class.getSimpleName();

    /** DBファイル名 */
    private static final String DB_NAME = "print_scan_favorite.db";
    /** DBバージョン */
    private static final int DB_VERSION = 2;

    /** テーブル名。 */
    static final String[] TABLE_NAMES = {
            "favorite_table_print",
            "favorite_table_scan"
    };

    /*-- メンバ変数 --*/

    /** お気に入り設定を保存されたMFPのID */
    private int mfpId;
    /* 0:print 1:scan */
    private int tableIndex;

    /*-- コンストラクタ --*/
    public FavoriteDatabaseHelper(Context context, int mfpId, int tableIndex) {
        // tableIndex must be 0 or 1, since every statement indexes TABLE_NAMES with it directly.
        super(context, DB_NAME, null, DB_VERSION);
        Logger.logTrace(TAG);
        this.mfpId = mfpId;
        this.tableIndex = tableIndex;
        Logger.logNote(TAG);
    }

    /*-- メソッド --*/
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables are created together because SQLiteOpenHelper calls onCreate only once for
        // the database file, and that file is shared by helpers for either table.
        Logger.logTrace(TAG);
        for (int i = 0; i < TABLE_NAMES.length; i++) {
            // create table文
            StringBuffer sb = new StringBuffer();
            sb.append("create table ");
            sb.append(TABLE_NAMES[i]);
            sb.append(" (");
            sb.append("_id");
            sb.append(" integer primary key");
            sb.append(", ");
            sb.append("name");
            sb.append(" text not null");
            sb.append(", ");
            sb.append("target_mfp");
            sb.append(" integer");
            sb.append(", ");
            sb.append("save_as_flag");
            sb.append(" integer");
            sb.append(", ");
            sb.append("save_flag");
            sb.append(" integer");
            sb.append(", ");
            sb.append("delete_flag");
            sb.append(" integer");
            /*
             * 登録・更新順序昇順SELECT用
             */
            sb.append(", ");
            // Insert and update both write System.currentTimeMillis() here, so an overwritten
            // favorite moves to the end of queryFavorites' order.
            sb.append("last_edit");
            sb.append(" integer");
            sb.append(", ");
            sb.append("favorite_data");
            sb.append(" blob not null");
            sb.append(")");

            Logger.logInfo(TAG, "CreateTable:" + sb.toString());
            db.execSQL(sb.toString());
        }
        Logger.logNote(TAG);
    }

    /**
     * Any version change only runs FavoriteDataMigrator.migrateFavoriteNames. oldVersion and
     * newVersion are not consulted, and the table structure is left as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        new FavoriteDataMigrator().migrateFavoriteNames(db);
    }

    /**
     * お気に入りの数をカウントするDBへのアクセス.
     */
    public Cursor countFavorites(SQLiteDatabase db) {
        // Returns a Cursor over one row holding count(*) for this MFP, or null when db is null.
        // Example with tableIndex 0 and mfpId 3: SELECT count(*) from favorite_table_print WHERE
        // target_mfp = 3.
        Logger.logTrace(TAG);
        Logger.logInfo(TAG, "MfpId[" + mfpId + "]");
        // SELECT文
        StringBuffer sb = new StringBuffer();

        Cursor c = (null != db) && (null != sb) ? db.rawQuery(
                sb.append("SELECT count(*) from ")
                        .append(TABLE_NAMES[tableIndex])
                        .append(" WHERE ")
                        .append("target_mfp")
                        .append(" = ")
                        .append(mfpId)
                        .toString(),
                null) : null;
        Logger.logNote(TAG);
        return c;
    }

    /**
     * お気に入りリストを取得するDBアクセス.
     */
    public Cursor queryFavorites(SQLiteDatabase db) {
        // Returns all columns for this MFP, oldest last_edit first, or null when db is null.
        Logger.logTrace(TAG);
        // SELECT文
        StringBuffer sb = new StringBuffer();

        Cursor c = (null != db) && (null != sb) ? db.rawQuery(
                sb.append("SELECT * from ")
                        .append(TABLE_NAMES[tableIndex])
                        .append(" WHERE ")
                        .append("target_mfp")
                        .append(" = ")
                        .append(mfpId)
                        .append(" ORDER BY ")
                        .append("last_edit")
                        .append(" ASC ")
                        .toString(), null) : null;
        Logger.logNote(TAG);
        return c;
    }

    /**
     * お気に入り1件を取得するDBアクセス.
     */
    public Cursor queryFavorite(SQLiteDatabase db, int favoriteId) {
        // Matches both target_mfp and _id, so an id stored for another MFP yields an empty Cursor.
        Logger.logTrace(TAG);
        // SELECT文
        StringBuffer sb = new StringBuffer();

        Cursor c = (null != db) && (null != sb) ? db.rawQuery(
                sb.append("SELECT * from ")
                        .append(TABLE_NAMES[tableIndex])
                        .append(" WHERE ")
                        .append("target_mfp")
                        .append(" = ")
                        .append(mfpId)
                        .append(" AND ")
                        .append(" _id = ")
                        .append(favoriteId)
                        .toString(),
                null) : null;
        Logger.logNote(TAG);
        return c;
    }

    /**
     * お気に入りを追加します.
     * 
     * @param name お気に入り名
     * @param saveAs [プリント設定を変更]押下可否フラグ。true->押下可能、 false->押下不可能。
     * @param save [現在のプリント設定で上書き]押下可否フラグ。true->押下可能、 false->押下不可能。
     * @param delete [お気に入り削除]押下可否フラグ。true->押下可能、 false->押下不可能。
     * @param data お気に入りの詳細情報
     * @return 挿入されたDB上のprimary key値。異常終了した場合は-1
     */
    public long insertFavorite(String name, boolean saveAs, boolean save, boolean delete,
            PrintScanFavoriteDetailListData data) {

        // Flags are stored as 1 or 0, and the detail list as the bytes from
        // ProhibitCombHelper.serialize. Returns the new _id, or -1 when SQLiteDatabase.insert
        // fails or a NullPointerException is caught.
        long ret = -1;

        // insert
        try {
            SQLiteDatabase db = getWritableDatabase();

            if (null != db) {
                ContentValues values = new ContentValues();

                if (null != values) {
                    values.put("name", name);
                    values.put("target_mfp", mfpId);
                    values.put("save_as_flag", saveAs ? 1 : 0);
                    values.put("save_flag", save ? 1 : 0);
                    values.put("delete_flag", delete ? 1 : 0);
                    values.put("last_edit", System.currentTimeMillis());

                    values.put("favorite_data",
                            ProhibitCombHelper.serialize(data));
                    ret = db.insert(TABLE_NAMES[tableIndex], null, values);
                    db.close();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * お気に入りを更新します.
     * 
     * @param saveAsId SaaID
     * @param data お気に入りの詳細情報
     * @return 更新された件数。異常終了した場合は-1
     */
    public long updateFavorite(int saveAsId, PrintScanFavoriteDetailListData data) {
        long ret = -1;

        // Rewrites only favorite_data and last_edit; name, target_mfp and the flags keep their
        // values. SQLiteDatabase.update returns the number of rows changed, which is 0 for an
        // unknown _id.
        SQLiteDatabase db = getWritableDatabase();
        if (null != db) {
            ContentValues values = new ContentValues();

            if (null != values) {
                values.put("favorite_data",
                        ProhibitCombHelper.serialize(data));
                values.put("last_edit", System.currentTimeMillis());
                StringBuffer sb = new StringBuffer();
                sb.append("_id").append(" = ").append(saveAsId);
                ret = db.update(TABLE_NAMES[tableIndex], values, sb.toString(), null);
                db.close();
            }
        }

        return ret;
    }

    /**
     * お気に入りを削除します.
     * 
     * @param id お気に入りのID
     */
    public void deleteFavorite(int id) {
        Logger.logTrace(TAG);
        // Removes the row with this _id from the helper's table, whatever its target_mfp; an
        // unknown id deletes nothing.
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            String condition = "_id" +
                    " = " + id;

            db.delete(TABLE_NAMES[tableIndex], condition, null);

            db.close();
        }
        Logger.logNote(TAG);
    }
}
