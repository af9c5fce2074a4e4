/*
 * SQLite helper for the browsing history store, a single history table of id, date, title and url
 * kept in history.db. getDates returns one type-1 item per distinct date, queryEntries maps a
 * caller-supplied query to type-0 title/url items, and the execute methods run one statement on a
 * writable handle. Each method opens the database itself and closes it before returning, so an
 * instance holds no open connection between calls.
 */
package eu.sellalin.ineoprint.ui.browser.bookmark;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class HistoryDatabase extends SQLiteOpenHelper {

	private static final String DBNAME = "history.db";

	private static final int DBVER = 1;

	public HistoryDatabase( Context context ) {
		super( context, DBNAME, null, DBVER );
	}

	@Override
	public void onCreate( SQLiteDatabase db ) {
		// Creating the table inside a transaction means a failed CREATE is rolled back. The
		// SQLException is swallowed, leaving no table, and endTransaction still runs from finally.
		db.beginTransaction();
		try {
			StringBuilder builder = new StringBuilder();
			builder.append( "CREATE TABLE history (" );
			builder.append( "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," );
			builder.append( "date TEXT," );
			builder.append( "title TEXT," );
			builder.append( "url TEXT" );
			builder.append( ");" );

			String sql = builder.toString();

			db.execSQL( sql );
			db.setTransactionSuccessful();
		} catch ( SQLException e ) {
			return;
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		// Any version change drops all history and recreates an empty table.
		db.execSQL( "DROP TABLE IF EXISTS history" );
		this.onCreate( db );
	}

	public void executeSql( String sql ) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			db.execSQL( sql );
		} finally {
			db.close();
		}
	}

	public ArrayList< BookmarkItem > getDates() {
		ArrayList< BookmarkItem > result = new ArrayList< BookmarkItem >();
		SQLiteDatabase db = this.getReadableDatabase();

		// ORDER BY sorts the dates as text, so their order follows string comparison.
		String sql = "SELECT DISTINCT date FROM history ORDER BY date;";

		Cursor cursor = db.rawQuery( sql, null );

		if ( cursor.moveToFirst() ) {
			do {
				BookmarkItem item = new BookmarkItem();
				item.setType( 1 );
				item.setDate( cursor.getString( cursor.getColumnIndex( "date" ) ) );
				result.add( item );
			} while ( cursor.moveToNext() );
		}
		cursor.close();
		db.close();
		return result;
	}

	/**
	 * The query's result must include columns named title and url, because each row reads both by
	 * name.
	 */
	public ArrayList< BookmarkItem > queryEntries( String qry ) {
		ArrayList< BookmarkItem > result = new ArrayList< BookmarkItem >();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery( qry, null );

		if ( cursor.moveToFirst() ) {
			do {
				BookmarkItem item = new BookmarkItem();
				item.setType( 0 );
				item.setTitle( cursor.getString( cursor.getColumnIndex( "title" ) ) );
				item.setUrl( cursor.getString( cursor.getColumnIndex( "url" ) ) );

				result.add( item );
			} while ( cursor.moveToNext() );
		}
		cursor.close();
		db.close();
		return result;
	}

	public void executeSqlChange( String qry ) {
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL( qry );
		} finally {
			db.close();
		}
	}

}
