/*
 * Exposes the bookmark table of BookmarkDbHelper as a content provider. Query, insert, update and
 * delete all go to that one table, passing the caller's selection and arguments through. The URI
 * is not used to choose rows; it only serves as the base of an inserted row's URI.
 */
package eu.sellalin.ineoprint.ui.browser.bookmark;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class BookmarkProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://eu.sellalin.ineoprint.ui.browser."
			+ "bookmark.BookmarkProvider/bookmark");
	BookmarkDbHelper dbHelper = null;

	@Override
	public boolean onCreate() {
		// The helper opens the database file only on the first read or write call.
		dbHelper = new BookmarkDbHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cu = db.query("bookmark", projection, selection, selectionArgs,
				null, null, sortOrder);
		return cu;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.eu.develop.ineoprint.ui.browser.bookmark";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		// An empty url skips the insert and returns null.
		if(!values.getAsString("url").isEmpty()) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			long rowId = db.insert("bookmark", null, values);
			// db.insert returns -1 on failure, such as a duplicate url against the UNIQUE column,
			// and null is returned; otherwise row 7 gives the given URI with /7 appended.
			if (rowId >= 0) {
				result = Uri.withAppendedPath(uri, String.valueOf(rowId));
			}
		}
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A null selection deletes every row; the number removed is returned.
		int rowsDeleted = db.delete("bookmark", selection, selectionArgs);
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = db.update("bookmark", values, selection, selectionArgs);
		return count;
	}
}
