package eu.sellalin.ineoprint.ui.mail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 메일 정보 관리하는 Database 클래스.
 * @see SQLiteOpenHelper
 * @see MessageQuery
 */
public class MailDatabase extends SQLiteOpenHelper implements MessageQuery {
	// database version
	private static final int VERSION = 1;

/*============================================================================*/

	/**
	 * MailDatabase 객체 생성자.
	 * @param context 컨텍스트
	 */
	public MailDatabase(Context context) {
		// The file name "Message.db" is separate from the folder database. Raising VERSION makes
		// the helper call onUpgrade, which discards every stored mail.
		super(context, "Message.db", null, VERSION);
	}

	/**
	 * 테이블 생성.
	 * @param db SQLiteDatabase 객체
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// On SQLException the transaction ends without being marked successful, so the CREATE
		// TABLE is not committed.
		db.beginTransaction();
		try {
			StringBuilder table = new StringBuilder();

			table.append("CREATE TABLE ");
			table.append("mail");
			table.append(" (");
			// _id column: auto-incrementing primary key
			table.append("_id");
			table.append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
			table.append("mid");
			table.append(" INTEGER,");
			table.append("uid");
			table.append(" TEXT,");
			table.append("sender");
			table.append(" TEXT,");
			table.append("date");
			table.append(" TEXT,");
			table.append("subject");
			table.append(" TEXT,");
			table.append("flag");
			table.append(" INTEGER,");
			table.append("receiver");
			table.append(" TEXT,");
			table.append("attachment");
			table.append(" INTEGER");
			table.append(");");

			db.execSQL(table.toString());
			db.setTransactionSuccessful();
		} catch (SQLException e) {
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
		// Upgrading drops the cached mail rows rather than migrating them. onCreate then rebuilds
		// an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + "mail");
		this.onCreate(db);
	}

	/**
	 * 메일 데이터 추가.
	 * @param mails MailMessage 객체 리스트
	 */
	public void insertMails(List<MailMessage> mails) {
		// All rows go in one transaction, so either every mail in the list is committed or none
		// is. An empty list commits nothing. The database is closed after each call, and every
		// method reopens it through the helper.
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.beginTransaction();
			int size = mails.size();

			for (int i = 0; i != size; ++i) {
				ContentValues values = new ContentValues();
				final MailMessage mail =  mails.get(i); 
				values.put("mid", mail.mid);
				values.put("uid", mail.uid);
				values.put("sender", mail.from);
				values.put("date", mail.date);
				values.put("subject", mail.subject);
				values.put("flag", mail.flag);
				values.put("receiver", mail.to);
				values.put("attachment", mail.attachment);
				// insert returns -1 on a failed row instead of throwing. The loop continues and
				// the transaction still commits the other rows.
				db.insert("mail", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * MailMessage 리스트 반환.
	 * @param query 쿼리
	 * @return ArrayList<MailMessage> a list of messages
	 */
	@Override
	public ArrayList<MailMessage> query(String query) {
		// The query is raw SQL run as given. Its result must include all eight columns read below,
		// e.g. "SELECT * FROM mail". No matching rows gives an empty list, not null.
		ArrayList<MailMessage> mails = new ArrayList<MailMessage>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor c = db.rawQuery(query, null);

		try {
			if (c.moveToFirst()) {
				do {
					MailMessage mail = new MailMessage();
					mail.mid = c.getInt(c.getColumnIndex("mid"));
					mail.uid = c.getString(c.getColumnIndex("uid"));
					mail.from = c.getString(c.getColumnIndex("sender"));
					mail.date = c.getString(c.getColumnIndex("date"));
					mail.subject = c.getString(c.getColumnIndex("subject"));
					mail.flag = c.getInt(c.getColumnIndex("flag"));
					mail.to = c.getString(c.getColumnIndex("receiver"));
					mail.attachment = c.getInt(c.getColumnIndex("attachment"));
					mails.add(mail);
				} while (c.moveToNext());
			}

		} finally {
			c.close();
			db.close();
		}

		return mails;
	}

	/**
	 * 해당 UID에 해당되는 데이터 삭제.
	 * @param uid 삭제할 메일 UID
	 */
	public void deleteMail(String uid) {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// Every row with this uid is removed, including duplicates. String.valueOf turns a
			// null uid into the text "null".
			db.delete("mail", "uid = ?", new String[]{String.valueOf(uid)});
		} finally {
			db.close();
		}
	}

	/**
	 * 데이터 테이블의 레코드 모두 삭제.
	 */
	public void deleteAll() {
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// "_id > -1" matches every row because AUTOINCREMENT ids start at 1. The sequence
			// counter survives, so new ids continue after the deleted ones.
			db.delete("mail", String.format("%s > -1", "_id"), null);
		} finally {
			db.close();
		}
	}

	/**
	 * 해당 UID 메일의 플래그 값을 변경한다.
	 * @param mail MailMessage 객체
	 */
	public void updateFlag(MailMessage mail) {
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.beginTransaction();

			ContentValues values = new ContentValues();
			values.put("flag", mail.flag);
			// Every row sharing the mail's uid gets the new flag. A uid that is not stored changes
			// nothing.
			db.update("mail", values, "uid = ?", new String[]{String.valueOf(mail.uid)});

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * 테이블 드랍 후 다시 생성
	 */
	public void recreateTables() {
		// Unlike deleteAll, dropping the table also removes its AUTOINCREMENT counter, so ids
		// restart at 1.
		SQLiteDatabase db = this.getWritableDatabase();

		try {
			db.execSQL("DROP TABLE IF EXISTS " + "mail");
			this.onCreate(db);
		} finally {
			db.close();
		}
	}
}
