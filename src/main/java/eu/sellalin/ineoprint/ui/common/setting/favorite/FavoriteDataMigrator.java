/*
 * Rewrites stored favorite setting values in place. Each row's serialized favorite_data blob is
 * deserialized, every detail value that is a key in a fixed map is replaced by the mapped
 * identifier, and the blob is serialized and written back to the same row by _id. The first two
 * tables in FavoriteDatabaseHelper.TABLE_NAMES are processed with the same map. The caller
 * supplies an open SQLiteDatabase, and this class neither opens nor closes it.
 */
package eu.sellalin.ineoprint.ui.common.setting.favorite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

import java.util.HashMap;

public class FavoriteDataMigrator {
	private static final String TAG = FavoriteDataMigrator.class.getName();

	/**
	 * The keys are the values as previously stored, and the map values are the identifiers written
	 * in their place. Because no identifier is also a key, running the migration again leaves
	 * already-migrated values unchanged.
	 */
	protected void migrateFavoriteNames(SQLiteDatabase db) {
		HashMap<String, String> nameMap = new HashMap<String, String>();

		nameMap.put("基本設定", "BASIC_SETUP");
		nameMap.put("ページ指定", "PAGE_SPECIFY");
		nameMap.put("すべて", "ALL");
		nameMap.put("開始", "FROM_PAGE");
		nameMap.put("終了", "TO_PAGE");
		nameMap.put("部数", "NUMBER_OF_COPIES");
		nameMap.put("カラー選択", "SELECT_COLOR");
		nameMap.put("フルカラー", "FULL_COLOR");
		nameMap.put("グレースケール", "GRAYSCALE");
		nameMap.put("ソート", "COLLATE");
		nameMap.put("仕分け", "OFFSET");
		nameMap.put("出力方法", "OUTPUT_METHOD");
		nameMap.put("通常印刷", "NORMAL_PRINT");
		nameMap.put("セキュリティー印刷", "SECURE_PRINT");
		nameMap.put("確認印刷", "PROOF_PRINT");
		nameMap.put("認証＆プリント", "ID_PRINT");
		nameMap.put("パスワード", "PASSWORD");
		nameMap.put("仕上げ", "FINISHING");
		nameMap.put("ステープル", "STAPLE");
		nameMap.put("左コーナー", "LEFT_CORNER");
		nameMap.put("2点(左)", "TWO_POINT_LEFT");
		nameMap.put("2点(上)", "TWO_POINT_TOP");
		nameMap.put("パンチ", "PUNCH");
		nameMap.put("画像品質", "IMAGE_QUALITY");
		nameMap.put("カラー設定", "COLOR_SETTINGS");
		nameMap.put("文書", "DOCUMENT");
		nameMap.put("写真", "PHOTO");
		nameMap.put("レイアウト", "LAYOUT");
		nameMap.put("印刷種類", "PRINT_TYPE");
		nameMap.put("片面", "SIMPLEX");
		nameMap.put("両面", "DUPLEX");
		nameMap.put("小冊子", "BOOKLET");
		nameMap.put("ページ割り付け(Nin1)", "N-UP");
		nameMap.put("順序", "PRINT_ORDER");
		nameMap.put("左上から横方向", "FROM_LEFT_TO_RIGHT");
		nameMap.put("左上から縦方向", "VERTICALLY_FROM_TOP_LEFT");
		nameMap.put("右上から横方向", "FROM_RIGHT_TO_LEFT");
		nameMap.put("右上から縦方向", "VERTICALLY_FROM_TOP_RIGHT");
		nameMap.put("境界線", "BORDER");
		nameMap.put("開き方向/閉じ方向", "BINDING_POSITION");
		nameMap.put("上とじ", "TOP_BIND");
		nameMap.put("左とじ", "LEFT_BIND");
		nameMap.put("トレイ", "TRAY");
		nameMap.put("給紙トレイ", "INPUT_TRAY");
		nameMap.put("自動", "AUTO_TRAY");
		nameMap.put("トレイ1", "INPUT_TRAY1");
		nameMap.put("トレイ2", "INPUT_TRAY2");
		nameMap.put("トレイ3", "INPUT_TRAY3");
		nameMap.put("トレイ4", "INPUT_TRAY4");
		nameMap.put("トレイ5", "INPUT_TRAY5");
		nameMap.put("手差し", "BYPASS_TRAY");
		nameMap.put("読込サイズ", "SCAN_SIZE");
		nameMap.put("自動検出", "AUTO_DETECT");
		nameMap.put("解像度", "RESOLUTION");
		nameMap.put("カラーモード", "COLOR_MODE");
		nameMap.put("原稿画質", "ORIGINAL_TYPE");
		nameMap.put("文字", "TEXT");
		nameMap.put("印刷写真", "PRINTED_PHOTO");
		nameMap.put("文字/印刷写真", "TEXT-PRINTED_PHOTO");
		nameMap.put("文字/印画紙写真", "TEXT-PHOTO_PAPER");
		nameMap.put("薄文字", "DOT_MATRIX");
		nameMap.put("印画紙写真", "PHOTO_PAPER");
		nameMap.put("地図", "MAP");
		nameMap.put("コピー原稿", "COPIED_PAPER");
		nameMap.put("原稿ガラス", "PLATEN");
		nameMap.put("ADF(片面)", "FEEDER_SIMPLEX");
		nameMap.put("ADF(両面)", "FEEDER_DUPLEX");

		// Only indexes 0 and 1 of TABLE_NAMES are migrated, in that order, and both tables share
		// the same map.
		migrateTable(db, FavoriteDatabaseHelper.TABLE_NAMES[0], nameMap);
		migrateTable(db, FavoriteDatabaseHelper.TABLE_NAMES[1], nameMap);

		nameMap.clear();
	}

	/**
	 * Reads every row of the table and rewrites each row whose detail list is non-empty. Any
	 * exception, such as a blob that does not deserialize into the expected type, ends the loop
	 * for this table. Rows already written stay updated, the remaining rows are skipped, and the
	 * finally block still closes the cursor.
	 */
	private void migrateTable(SQLiteDatabase db, String tableName, HashMap<String, String> nameMap) {
		Cursor cursor = null;

		try {
			cursor = db.rawQuery("select * from " + tableName, null);
			if (cursor.moveToFirst()) {
				do {
					// The row id is kept so the rewritten blob can be written back to this same
					// row.
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					PrintScanFavoriteDetailListData favoriteData = (PrintScanFavoriteDetailListData)ProhibitCombHelper.deserialize(cursor.getBlob(cursor.getColumnIndex("favorite_data")));

					int listSize = favoriteData.mList.size();
					for(int i = 0; i < listSize; i++) {
						String name = favoriteData.mList.get(i).getValue();
						// Each value gets a single lookup with no chaining. A value such as "ALL"
						// is not a key, so it is left as is.
						if(nameMap.containsKey(name)) {
							String newName = nameMap.get(name);
							favoriteData.mList.get(i).setValue(newName);
						}
					}

					// Rows with an empty detail list are not written. A non-empty list is written
					// back even if none of its values changed.
					if(listSize > 0) {
						ContentValues values = new ContentValues();
						values.put("favorite_data", ProhibitCombHelper.serialize(favoriteData));

						// The id is an int, so concatenating it into the where clause always
						// yields a plain numeric comparison.
						int count = db.update(tableName, values, "_id = " + id, null);
						Logger.logInfo(TAG, "updated the favorite database. > " + count);
					}
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
