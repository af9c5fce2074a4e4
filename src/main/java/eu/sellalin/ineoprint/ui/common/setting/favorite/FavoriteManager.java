/*
 * Static access to favorites stored per printer and per job kind. Each call builds a
 * FavoriteDatabaseHelper from (context, mfpId, target). The id of the current favorite lives
 * separately in SharedPreferences, in a file named after the target plus mfpId. Loading counts
 * rows first, then reads the current id, then builds a FavoriteDataList or a single FavoriteData
 * from a cursor. Saving inserts a row and makes it current. The read paths here close their own
 * cursors and databases before returning.
 */
package eu.sellalin.ineoprint.ui.common.setting.favorite;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

import java.util.ArrayList;

public class FavoriteManager {
	private static final String TAG = FavoriteManager.class.getSimpleName();

	/**
	 * Indexed by target, so target must be 0 or 1. The file name appends mfpId: target 1 with
	 * mfpId 3 gives "scan_favorite_shared_preference3".
	 */
	private static final String[] sharedPreferenceNames = {
		"print_favorite_shared_preference",
		"scan_favorite_shared_preference"
	};

	/**
	 * Seeds a favorite only when the table has no rows. It uses a placeholder name that
	 * resolveFavoriteName later replaces with a localized label, save_as_flag true, the other
	 * flags false, and an empty detail list. Because this goes through saveFavorite, the new row
	 * also becomes the current favorite.
	 */
	public static void ensureDefaultFavorite(Context context, int mfpId, int target) {
		Logger.logTrace(TAG);

		if (context != null) {
			FavoriteDatabaseHelper favoriteDB = new FavoriteDatabaseHelper(context, mfpId, target);

			if (favoriteDB != null) {
				int count = countFavorites(favoriteDB);
				if (count == 0) {
					String name = (target == 0) ? "DefaultFavoritePrintSettingName" : "DefaultFavoriteScanSettingName";
					PrintScanFavoriteDetailListData printScanFavoriteListData = new PrintScanFavoriteDetailListData(new ArrayList<PrintScanFavoriteDetailData>());

					saveFavorite(context, mfpId, target, name, true, false, false, false, printScanFavoriteListData);
				}
			}
		}

		Logger.logNote(TAG);
	}

	/**
	 * With a null context or zero rows, returns an empty FavoriteDataList: a null list and
	 * selectedId 0. When rows exist, it returns whatever buildFavoriteList gives, which is null if
	 * the cursor cannot be read.
	 */
	public static FavoriteDataList loadFavoriteList(Context context, int mfpId, int target) {
		Logger.logTrace(TAG);

		FavoriteDataList result = new FavoriteDataList();

		if (context != null) {
			FavoriteDatabaseHelper favoriteDB = new FavoriteDatabaseHelper(context, mfpId, target);
			int count = countFavorites(favoriteDB);

			if (count > 0) {
				SQLiteDatabase db = favoriteDB.getWritableDatabase();
				if (db != null) {
					// The selected id comes from SharedPreferences, not from the database, so it
					// can name a row that no longer exists.
					int selectedId = getCurrentFavoriteId(context, mfpId, target);

					Cursor cursor = favoriteDB.queryFavorites(db);
					result = buildFavoriteList(context, cursor, selectedId);

					if (cursor != null) {
						cursor.close();
					}

					db.close();

				} else {
					Logger.logError(TAG, "db is null");
				}

			} else {
				Logger.logError(TAG, "Favorite Count is 0");
			}
		}

		Logger.logNote(TAG);

		return result;
	}

	/**
	 * Returns "" when there are no favorites or when the stored current id matches no entry.
	 */
	public static String loadCurrentFavoriteName(Context context, int mfpId, int target) {
		Logger.logTrace(TAG);

		String result = "";

		FavoriteDataList printScanFavoriteListData = new FavoriteDataList();
		printScanFavoriteListData = loadFavoriteList(context, mfpId, target);

		if (printScanFavoriteListData.getFavoriteCount() > 0) {
			FavoriteData printScanFavoriteData = printScanFavoriteListData.getFavoriteById(printScanFavoriteListData.getSelectedId());
			if (printScanFavoriteData != null) {
				result = printScanFavoriteData.getName();
			} else {
				Logger.logError(TAG, "printScanFavoriteData is null.");
			}

		} else {
			Logger.logError(TAG, "printScanFavoriteListData.getFavoriteDataList() is null.");
		}

		Logger.logNote(TAG);

		return result;
	}

	/**
	 * Reads only the row matching the stored current id. Returns null when the table is empty, no
	 * row has that id, or the database or cursor is unavailable.
	 */
	public static FavoriteData loadCurrentFavorite(Context context, int mfpId, int target) {
		Logger.logTrace(TAG);

		FavoriteData result = null;

		FavoriteDatabaseHelper favoriteDB = new FavoriteDatabaseHelper(context, mfpId, target);
		int count = countFavorites(favoriteDB);

		if (count > 0) {
			SQLiteDatabase db = favoriteDB.getWritableDatabase();
			if (db != null) {
				int currentId = getCurrentFavoriteId(context, mfpId, target);
				Cursor cursor = favoriteDB.queryFavorite(db, currentId);

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						int idcolidx = cursor.getColumnIndex("_id");
						int namecolidx = cursor.getColumnIndex("name");
						int mfpcolidx = cursor.getColumnIndex("target_mfp");
						int sacolidx = cursor.getColumnIndex("save_as_flag");
						int socolidx = cursor.getColumnIndex("save_flag");
						int delcolidx = cursor.getColumnIndex("delete_flag");
						int datacolidx = cursor.getColumnIndex("favorite_data");

						result = readFavoriteData(context, cursor, idcolidx, namecolidx, mfpcolidx, sacolidx, socolidx, delcolidx, datacolidx);

					} else {
						Logger.logError(TAG, "cursor.moveToFirst() returns false.");
					}

					cursor.close();

				} else {
					Logger.logError(TAG, "cursor is null.");
				}

				db.close();

			} else {
				Logger.logError(TAG, "db is null.");
			}
		}

		Logger.logNote(TAG);

		return result;
	}

	/**
	 * The insert result is cast to int and stored as the current favorite id, so the new row
	 * becomes selected right after it is saved.
	 */
	public static long saveFavorite(Context context, int mfpId, int target, String name, boolean sa, boolean so, boolean del, boolean lock, PrintScanFavoriteDetailListData favoriteData) {
		Logger.logTrace(TAG);

		long result = 0;

		FavoriteDatabaseHelper favoriteDB = new FavoriteDatabaseHelper(context, mfpId, target);
		result = favoriteDB.insertFavorite(name, sa, so, del, favoriteData);

		saveCurrentFavoriteId(context, mfpId, target, (int)result);

		Logger.logNote(TAG);

		return result;
	}

	/**
	 * Only the stored detail data of the given row is replaced. The current favorite id is left as
	 * it was.
	 */
	public static long updateFavorite(Context context, int mfpId, int target, int id, PrintScanFavoriteDetailListData favoriteData) {
		Logger.logTrace(TAG);

		long result = 0;

		FavoriteDatabaseHelper favoriteDB = new FavoriteDatabaseHelper(context, mfpId, target);
		result = favoriteDB.updateFavorite(id, favoriteData);

		Logger.logNote(TAG);

		return result;
	}

	/**
	 * Takes the count from the first column of the first cursor row. If the database or cursor is
	 * null, it returns 0, which callers treat as having no favorites.
	 */
	private static int countFavorites(FavoriteDatabaseHelper favoriteDB) {
		Logger.logTrace(TAG);

		int count = 0;

		SQLiteDatabase db = favoriteDB.getWritableDatabase();
		if (db != null) {
			Cursor cursor = favoriteDB.countFavorites(db);

			if(cursor != null) {
				cursor.moveToFirst();
				count = cursor.getInt(0);

				cursor.close();

			} else {
				Logger.logError(TAG, "cursor is null.");
			}

			db.close();

		} else {
			Logger.logError(TAG, "db is null.");
		}

		Logger.logNote(TAG);

		return count;
	}

	/**
	 * Deletes removeFavoriteId first, then records currentFavoriteId as current. The caller
	 * chooses which row stays selected.
	 */
	public static void selectFavorite(Context context, int mfpId, int target, int removeFavoriteId, int currentFavoriteId) {
		Logger.logTrace(TAG);

		FavoriteDatabaseHelper favoriteDB = new FavoriteDatabaseHelper(context, mfpId, target);

		// delete selected favorite.
		favoriteDB.deleteFavorite(removeFavoriteId);

		// save current favorite id.
		saveCurrentFavoriteId(context, mfpId, target, currentFavoriteId);

		Logger.logNote(TAG);
	}

	/**
	 * commit writes synchronously and returns whether the write succeeded; that result is what
	 * this method returns.
	 */
	public static boolean saveCurrentFavoriteId(Context context, int mfpId, int target, int currentFavoriteId) {
		Logger.logTrace(TAG);

		boolean result = false;

		SharedPreferences preferences = context.getSharedPreferences(sharedPreferenceNames[target] + mfpId, Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("current_favorite", currentFavoriteId);
				result = editor.commit();
			} else {
				Logger.logError(TAG, "sharedPreferences.edit() returns null.");
			}
		} else {
			Logger.logError(TAG, "context.getSharedPreferences() returns null.");
		}

		Logger.logNote(TAG);

		return result;
	}

	/**
	 * Returns 0 when the context is null or no id has been stored yet.
	 */
	public static int getCurrentFavoriteId(Context context, int mfpId, int target) {
		int ret = 0;

		if (context != null) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferenceNames[target] + mfpId, Context.MODE_PRIVATE);
			if (sharedPreferences != null) {
				ret = sharedPreferences.getInt("current_favorite", 0);
			} else {
				Logger.logError(TAG, "sharedPreferences is null.");
			}
		}

		return ret;
	}

	/**
	 * Returns null when the cursor is null or empty, or when any of the seven expected columns is
	 * missing. Otherwise the list's selectedId is set to currentFavoriteId.
	 */
	public static FavoriteDataList buildFavoriteList(Context context, Cursor cursor, int currentFavoriteId) {
		Logger.logTrace(TAG);

		FavoriteDataList printScanFavoriteListData = null;

		if (cursor != null) {
			if (cursor.moveToLast()) {
				ArrayList<FavoriteData> tempArrayList = new ArrayList<FavoriteData>();
				ArrayList<FavoriteData> printScanFavorites = new ArrayList<FavoriteData>();

				int idcolidx = cursor.getColumnIndex("_id");
				int namecolidx = cursor.getColumnIndex("name");
				int mfpcolidx = cursor.getColumnIndex("target_mfp");
				int sacolidx = cursor.getColumnIndex("save_as_flag");
				int socolidx = cursor.getColumnIndex("save_flag");
				int delcolidx = cursor.getColumnIndex("delete_flag");
				int datacolidx = cursor.getColumnIndex("favorite_data");

				if (idcolidx != -1 && namecolidx != -1 && mfpcolidx != -1 && sacolidx != -1 && socolidx != -1 && delcolidx != -1 && datacolidx != -1) {
					// Walks the cursor backwards: the first row goes to the front, followed by the other rows in reverse order.
					boolean isCursorMoved = true;
					// Worked example: for rows r1, r2, r3 the walk starts at r3. r3 and then r2 go
					// into tempArrayList, and at r1 (isFirst) the result becomes [r1, r3, r2]. The
					// loop ends because isCursorMoved is false on the first row.
					while (isCursorMoved) {
						isCursorMoved = !cursor.isFirst();

						if (isCursorMoved) {
							FavoriteData printScanFavoriteData = readFavoriteData(context, cursor, idcolidx, namecolidx, mfpcolidx, sacolidx, socolidx, delcolidx, datacolidx);
							tempArrayList.add(printScanFavoriteData);

						} else {
							FavoriteData printScanFavoriteData = readFavoriteData(context, cursor, idcolidx, namecolidx, mfpcolidx, sacolidx, socolidx, delcolidx, datacolidx);
							printScanFavorites.add(printScanFavoriteData);
							printScanFavorites.addAll(tempArrayList);
						}

						cursor.moveToPrevious();
					}

					printScanFavoriteListData = new FavoriteDataList();
					printScanFavoriteListData.setFavoriteList(printScanFavorites);
					printScanFavoriteListData.setSelectedId(currentFavoriteId);

				} else {
					Logger.logError(TAG, "Db column error");
				}

			} else {
				Logger.logError(TAG, "Cursor don't movet to first");
			}

		} else {
			Logger.logError(TAG, "Cursor is null");
		}

		Logger.logNote(TAG);

		return printScanFavoriteListData;
	}

	/**
	 * Each flag is true only when its stored int is exactly 1, so any other value reads as false.
	 * The blob is deserialized and cast to PrintScanFavoriteDetailListData.
	 */
	public static FavoriteData readFavoriteData(Context context, Cursor cursor, int idcolidx, int namecolidx, int mfpcolidx, int sacolidx, int socolidx, int delcolidx, int datacolidx) {
		Logger.logTrace(TAG);

		FavoriteData printScanFavoriteData = null;

		if (cursor != null) {
			String name = resolveFavoriteName(context, cursor.getString(namecolidx));

			printScanFavoriteData = new FavoriteData(cursor.getInt(idcolidx), name, cursor.getInt(mfpcolidx), cursor.getInt(sacolidx) == 1, cursor.getInt(socolidx) == 1,
					cursor.getInt(delcolidx) == 1, (PrintScanFavoriteDetailListData) ProhibitCombHelper.deserialize(cursor.getBlob(datacolidx)));
		}

		Logger.logNote(TAG);

		return printScanFavoriteData;
	}

	/**
	 * A null name stays null. Only the two placeholder names are replaced, and every other name is
	 * returned unchanged.
	 */
	private static String resolveFavoriteName(Context context, String name) {
		Logger.logTrace(TAG);

		if (name == null) {
			return null;
		}

		if (isDefaultName(name)) {
			name = localizeDefaultName(context, name);
		}

		Logger.logNote(TAG);

		return name;
	}

	private static boolean isDefaultName(String name) {
		return name.equals("DefaultFavoritePrintSettingName") || name.equals("DefaultFavoriteScanSettingName");
	}

	/**
	 * Maps the print placeholder to the printer header label and the scan placeholder to the
	 * scanner header label from the app's string resources.
	 */
	private static String localizeDefaultName(Context context, String name) {
		if (name.equals("DefaultFavoritePrintSettingName")) {
			name = context.getString(R.string.print_setting_printer_header_label);
		} else if (name.equals("DefaultFavoriteScanSettingName")) {
			name = context.getString(R.string.scan_setting_scanner_header_label);
		}

		return name;
	}
}
