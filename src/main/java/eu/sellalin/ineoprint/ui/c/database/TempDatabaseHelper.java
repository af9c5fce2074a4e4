/*
 * SQLiteOpenHelper for temp.db at version 1; it holds the same printer table as printer.db through
 * PrinterDatabase.createTableSql. An upgrade drops and recreates the table. loadPrinters reads
 * every row but fills only the address, the name and four integer fields of each PrinterBean.
 */
package eu.sellalin.ineoprint.ui.c.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eu.sellalin.ineoprint.ui.printer.PrinterBean;

/**
 * データベースのヘルパー.
 * テンポラリーデータベース
 */
public class TempDatabaseHelper extends SQLiteOpenHelper {

    /**
     * コンストラクタ.
     *
     * @param context アプリケーションコンテキスト.
     */
    public TempDatabaseHelper(Context context) {
        super(context, "temp.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // On SQLException the early return skips setTransactionSuccessful, so endTransaction in
        // finally rolls the create back and no table exists.
        db.beginTransaction();
        try {
            db.execSQL(PrinterDatabase.createTableSql());
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            // テーブル作成に失敗した場合は何もしない
            return;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All rows are discarded; onCreate is called directly to rebuild an empty table with the
        // current schema.
        db.execSQL("DROP TABLE IF EXISTS printer");
        onCreate(db);
    }

    /**
     * テンポラリテーブルからプリンタリストを読み込む.
     *
     * @return プリンタリスト.
     */
    public PrinterBean[] loadPrinters() {
        // Returns null when the cursor is null or the table is empty. Otherwise it returns an
        // array sized by getCount, whose unfilled slots stay null.
        PrinterBean[] printers = null;
        Cursor cursor = this.getReadableDatabase().rawQuery(
                "select * from printer", null);
        if (null != cursor) {
            try {
                int count = cursor.getCount();
                if (0 < count) {
                    printers = new PrinterBean[count];
                    if (cursor.moveToFirst()) {
                        for (int i = 0; i < count; i++) {
                            // Only six columns are read; every other PrinterBean field keeps the
                            // value that PrinterBean's constructor gives it.
                            PrinterBean p = new PrinterBean();
                            p.setIpAddress(
                                    cursor.getString(cursor.getColumnIndex("ipAddr")));
                            p.setPrinterName(
                                    cursor.getString(cursor.getColumnIndex("sysName")));
                            p.setRetryCount(
                                    cursor.getInt(cursor.getColumnIndex("formatType")));
                            p.setXOffset(
                                    cursor.getInt(cursor.getColumnIndex("colorEntry")));
                            p.setYOffset(
                                    cursor.getInt(cursor.getColumnIndex("scanResolution")));
                            p.setZoom(
                                    cursor.getInt(cursor.getColumnIndex("inputSource")));

                            printers[i] = p;
                            if (!cursor.moveToNext()) {
                                break;
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                // An SQLException is printed, and the partly filled array is still returned.
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return printers;
    }
}
