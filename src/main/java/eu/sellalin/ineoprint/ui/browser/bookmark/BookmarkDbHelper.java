/*
 * Creates and versions the SQLite file bookmark.db holding one bookmark table with an
 * autoincrement _id, a bookmark text column, a title and a unique url.
 */
package eu.sellalin.ineoprint.ui.browser.bookmark;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookmarkDbHelper extends SQLiteOpenHelper {

	static final String DATABASE_NAME = "bookmark.db";

	public BookmarkDbHelper(Context context) {
		// Schema version 1; raising it makes onUpgrade run on existing files.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// On an SQLException the stack trace is printed and the transaction ends without being
		// marked successful, so it rolls back.
		db.beginTransaction();
		try {
			String createStmt = "CREATE TABLE bookmark (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ "bookmark TEXT NOT NULL," + "title TEXT NOT NULL," + "url TEXT NOT NULL UNIQUE" + ");";

			db.execSQL(createStmt);
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table with all its rows, then recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS bookmark");
		onCreate(db);
	}
}
