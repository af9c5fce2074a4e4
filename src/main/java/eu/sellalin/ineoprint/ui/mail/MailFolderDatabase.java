package eu.sellalin.ineoprint.ui.mail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eu.sellalin.ineoprint.ui.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 메일 폴더 정보 관리용 SQLite Database 클래스.
 * @see SQLiteOpenHelper
 * @see MessageQuery
 */
public class MailFolderDatabase extends SQLiteOpenHelper implements MessageQuery {
	// database version
	private static final int VERSION = 1;

	/**
	 * 메일폴더 데이터베이스 객체 생성자.
	 * @param context 컨텍스트
	 */
	public MailFolderDatabase(Context context) {
		// The file name "MailFolder.db" is separate from the mail database. A VERSION bump
		// rebuilds the table through recreateTable and loses the stored folders.
		super(context, "MailFolder.db", null, VERSION);
	}

	/**
	 * 테이블 생성.
	 * @param db SQLiteDatabase 객체
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			StringBuilder table = new StringBuilder();

			table.append("CREATE TABLE ");
			table.append("folder");
			table.append(" (");
			// folderno column: auto-incrementing primary key
			table.append("folderno");
			table.append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
			table.append("folderid");
			table.append(" TEXT,");
			table.append("folderchangeKey");
			table.append(" TEXT,");
			table.append("foldernamedate");
			table.append(" TEXT,");
			table.append("unreadcount");
			table.append(" INTEGER,");
			table.append("notselectable");
			table.append(" INTEGER");
			table.append(");");

			db.execSQL(table.toString());
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Logger.logError("Mail Folder DB onCreate", e.toString());
			return;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 테이블 업그레드 (이전 테이블 삭제 후 다시 생성).
	 * @param db SQLiteDatabase 객체
	 * @param oldVersion 이전 버전
	 * @param newVersion 새로운 버전 
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		recreateTable(db);
	}

	/**
	 * 메일 메시지 쿼리 (이 클래스에서는 지원하지 않음).
	 * @param query 쿼리
	 * @return 항상 null
	 */
	@Override
	public ArrayList<MailMessage> query(String query) {
		// This always returns null, not an empty list. Folder rows are read through queryFolders.
		return null;
	}



	/**
	 * 폴더 쿼리.
	 * @param query 쿼리
	 * @return ArrayList<MailFolder> 폴더 데이터 (existing folders)
	 */
	public ArrayList<MailFolder> queryFolders(String query) {
		// The SQL is run as given and must return all six folder columns. An empty result gives an
		// empty list.
		ArrayList<MailFolder> messages = new ArrayList<MailFolder>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(query, null);

		try {
			if (c.moveToFirst()) {
				do {
					MailFolder msg = new MailFolder();
					msg.order = c.getInt(c.getColumnIndex("folderno"));
					msg.id = c.getString(c.getColumnIndex("folderid"));
					msg.changeKey = c.getString(c.getColumnIndex("folderchangeKey"));
					msg.displayName = c.getString(c.getColumnIndex("foldernamedate"));
					msg.unreadCount = c.getInt(c.getColumnIndex("unreadcount"));
					// Only a stored value of exactly 1 counts as not selectable.
					msg.notSelectable = c.getInt(c.getColumnIndex("notselectable")) == 1;
					messages.add(msg);

				} while (c.moveToNext());
			}

		} finally {
			c.close();
			db.close();
		}

		return messages;
	}

	/**
	 * MailFolder 데이터 추가.
	 * @param folders MailFolder 객체 리스트
	 */
	public void insertFolders(List<MailFolder> folders) {
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			// Drop, create and inserts share one transaction. A failure before
			// setTransactionSuccessful leaves the previous folder list in place.
			db.beginTransaction();

			// 기존 폴더 테이블을 지우고 다시 생성한다.
			recreateTable(db);

			int size = folders.size();

			for (int i = 0; i != size; ++i) {
				ContentValues values = new ContentValues();
				final MailFolder f = folders.get(i);
				// folderno is supplied explicitly, so the caller's numbers are kept instead of
				// generated ones. A duplicate folderNo makes that row's insert return -1, and the
				// row is not inserted.
				values.put("folderno", f.order);
				values.put("folderid", f.id);
				values.put("folderchangeKey", f.changeKey);
				values.put("foldernamedate", f.displayName);
				values.put("unreadcount", f.unreadCount);
				// The Boolean is stored as 1 or 0, which matches the "== 1" check in queryFolders.
				values.put("notselectable", f.notSelectable);
				db.insert("folder", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 테이블 드랍 후 다시 생성.
	 * @param db SQLiteDatabase 객체
	 */
	private void recreateTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + "folder");
		this.onCreate(db);
	}

	/**
	 * 모든 데이터 삭제
	 */
	public void deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// A null where clause deletes all rows but keeps the table.
			db.delete("folder", null, null);
		} finally {
			db.close();
		}
	}
}
