/*
 * Stores mail message headers in one SQLite table and maps its rows to MailMessage objects.
 * SQLiteOpenHelper calls onCreate for a new database and onUpgrade on a version change, which
 * drops and recreates the table, so stored rows are lost. The query, update, insert and delete
 * methods each open a database, do their work and close it before returning, so no connection is
 * held between calls. insertMessages always writes the message body column empty, and the other
 * columns come from MailMessage fields.
 */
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

public class MailDatabaseHelper extends SQLiteOpenHelper implements
        MessageQuery {

    private final static String DATABASE_NAME = "ExchangeMessage.db";
    private final static String DATABASE_TABLE = "mail";
    private final static int DATABASE_VERSION = 1;

    public MailDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The DDL runs in its own transaction; if execSQL throws, the error is only logged and not
        // rethrown, setTransactionSuccessful is skipped and endTransaction does not commit.
        db.beginTransaction();
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("CREATE TABLE ");
            stringBuilder.append(DATABASE_TABLE);
            stringBuilder.append(" (");
            stringBuilder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
            stringBuilder.append("mid INTEGER,");
            stringBuilder.append("uid TEXT,");
            stringBuilder.append("changeKey TEXT,");
            stringBuilder.append("sender TEXT,");
            stringBuilder.append("date TEXT,");
            stringBuilder.append("subject TEXT,");
            stringBuilder.append("flag INTEGER,");
            stringBuilder.append("receiver TEXT,");
            stringBuilder.append("message TEXT,");
            stringBuilder.append("attachment INTEGER");
            stringBuilder.append(");");
            db.execSQL(stringBuilder.toString());
            db.setTransactionSuccessful();
        } catch (SQLException ex) {
            Logger.logError("ExchangeMail DB onCreate", ex.toString());
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both version numbers are ignored: any upgrade discards all stored mail and rebuilds an
        // empty table.
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        onCreate(db);
    }

    @Override
    public ArrayList<MailMessage> query(String whereClause) {
        ArrayList<MailMessage> mails = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        // The argument is run by rawQuery as a complete SQL statement, not appended to a WHERE
        // clause, so callers must pass a full SELECT whose result includes all ten columns read
        // below.
        Cursor cursor = db.rawQuery(whereClause, null);
        try {
            // An empty result skips the loop and returns an empty list, never null.
            if (cursor.moveToFirst()) {
                do {
                    MailMessage m = new MailMessage();
                    m.mid = cursor.getInt(cursor.getColumnIndex("mid"));
                    m.uid = cursor.getString(cursor.getColumnIndex("uid"));
                    m.changeKey = cursor.getString(cursor.getColumnIndex("changeKey"));
                    // Column names differ from field names here: sender fills from, and receiver
                    // fills to.
                    m.from = cursor.getString(cursor.getColumnIndex("sender"));
                    m.date = cursor.getString(cursor.getColumnIndex("date"));
                    m.subject = cursor.getString(cursor.getColumnIndex("subject"));
                    m.flag = cursor.getInt(cursor.getColumnIndex("flag"));
                    m.to = cursor.getString(cursor.getColumnIndex("receiver"));
                    m.message = cursor.getString(cursor.getColumnIndex("message"));
                    m.attachment = cursor.getInt(cursor.getColumnIndex("attachment"));
                    mails.add(m);
                } while (cursor.moveToNext() != false);
            }
        } finally {
            // The database is closed after each query, so the next call reopens it.
            cursor.close();
            db.close();
        }
        return mails;
    }

    public void updateFlag(MailMessage message) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("flag", message.flag);
            // Matches by uid rather than _id; the table does not make uid unique, so every row
            // with that uid gets the new flag, and nothing changes when no row matches.
            db.update("mail", values, "uid = ?", new String[]{message.uid});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public void insertMessages(List<MailMessage> messages) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // All inserts share one transaction, so an exception from any row rolls back the whole
            // batch; an empty list commits nothing.
            db.beginTransaction();
            int nsize = messages.size();
            for (int i = 0; i != nsize; i++) {
                ContentValues values = new ContentValues();
                MailMessage message = messages.get(i);
                values.put("mid", message.mid);
                values.put("uid", message.uid);
                values.put("changeKey", message.changeKey);
                values.put("sender", message.from);
                values.put("date", message.date);
                values.put("subject", message.subject);
                values.put("flag", message.flag);
                // The body is stored empty whatever message.message holds.
                values.put("message", "");
                values.put("receiver", message.to);
                values.put("attachment", message.attachment);
                db.insert(DATABASE_TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Removes every row with this uid, without a transaction.
     */
    public void deleteMessage(String uid) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(DATABASE_TABLE, "uid = ?", new String[]{uid});
        } finally {
            db.close();
        }
    }

    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Builds "_id > -1"; AUTOINCREMENT ids are positive, so every row is deleted while the
            // table itself is kept.
            String whereClause = String.format("%s > -1", new Object[]{"_id"});
            db.delete(DATABASE_TABLE, whereClause, null);
        } finally {
            db.close();
        }
    }

    public void resetTable() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Unlike deleteAll, this drops and recreates the table through onCreate, which opens
            // its own transaction on this connection.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        } finally {
            db.close();
        }
    }
}
