/*
 * SQLite store for POP3 mail headers in a single table, mail, inside the file POP3Message.db.
 * Headers enter through insertMails, come back as MailMessage objects from query and searchMails,
 * and are changed by updateFlag, the delete methods and the mid renumbering pair deleteAfterMid
 * and setMidForId. Each public method opens its own database handle and closes it before
 * returning, so no connection is held between calls.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class Pop3MessageDatabase extends SQLiteOpenHelper implements MessageQuery {

    /**
     * Schema version 1; raising it would make onUpgrade drop and rebuild the table, losing every
     * stored header.
     */
    public Pop3MessageDatabase(Context context) {
        super(context, "POP3Message.db", (SQLiteDatabase.CursorFactory)null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If execSQL throws, the transaction is never marked successful, so endTransaction in
        // finally rolls it back and onCreate returns quietly without a table.
        db.beginTransaction();

        try {
            StringBuilder createTableSql = new StringBuilder();
            createTableSql.append("CREATE TABLE mail (")
                .append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,")
                .append("mid INTEGER,")
                .append("uid TEXT,")
                .append("sender TEXT,")
                .append("date TEXT,")
                .append("subject TEXT,")
                .append("flag INTEGER,")
                .append("message TEXT,")
                .append("receiver TEXT,")
                .append("attachment INTEGER,")
                .append("message_id TEXT")
                .append(");");
            db.execSQL(createTableSql.toString());
            db.setTransactionSuccessful();
        } catch (SQLException err) {
            return;
        } finally {
            db.endTransaction();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i2) {
        // Any version change discards all rows, because the table is dropped before onCreate
        // builds it again.
        db.execSQL("DROP TABLE IF EXISTS mail");
        onCreate(db);
    }

    /**
     * Builds a LIKE query on sender for FROM or on receiver for TO, matching the text anywhere in
     * the field, newest mid first. Example: FROM with a'b gives SELECT * FROM mail WHERE sender
     * LIKE '%a''b%' ORDER BY mid DESC;
     */
    public ArrayList<MailMessage> searchMails(String str, String str2) {
        StringBuilder query = new StringBuilder();
        if (str.equals("FROM")) {
            query.append(String.format("SELECT * FROM mail WHERE %s LIKE ", "sender"));
            query.append("'%");
            // Doubling single quotes keeps the text inside one SQL literal; % and _ in the text
            // still act as LIKE wildcards, and a null text becomes the string "null".
            query.append(String.valueOf(str2).replace("'", "''"));
            query.append("%'");
        } else if (str.equals("TO")) {
            query.append(String.format("SELECT * FROM mail WHERE %s LIKE ", "receiver"));
            query.append("'%");
            query.append(String.valueOf(str2).replace("'", "''"));
            query.append("%'");
        }
        query.append(" ORDER BY ").append("mid").append(" DESC;");
        return query(query.toString());
    }

    /**
     * Rewrites only the flag column, on every row whose uid equals the message's uid; no row
     * changes when none matches.
     */
    public void updateFlag(MailMessage mailMessage) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            writableDatabase.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("flag", Integer.valueOf(mailMessage.flag));
            writableDatabase.update("mail", contentValues, "uid = ?", new String[]{mailMessage.uid});
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
            writableDatabase.close();
        }
    }

    /**
     * All rows are written in one transaction that is committed once after the loop; an empty list
     * commits nothing, and _id is left for SQLite to assign.
     */
    public void insertMails(List<MailMessage> list) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        try {
            writableDatabase.beginTransaction();
            int size = list.size();
            for (int i = 0; i != size; i++) {
                ContentValues contentValues = new ContentValues();
                MailMessage mailMessage = list.get(i);
                contentValues.put("mid", Integer.valueOf(mailMessage.mid));
                contentValues.put("uid", mailMessage.uid);
                contentValues.put("sender", mailMessage.from);
                contentValues.put("date", mailMessage.date);
                contentValues.put("subject", mailMessage.subject);
                contentValues.put("flag", Integer.valueOf(mailMessage.flag));
                // The message text is stored as an empty string; only header fields come from the
                // MailMessage.
                contentValues.put("message", "");
                contentValues.put("receiver", mailMessage.to);
                contentValues.put("attachment", Integer.valueOf(mailMessage.attachment));
                contentValues.put("message_id", mailMessage.messageId);
                writableDatabase.insert("mail", (String) null, contentValues);
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
            writableDatabase.close();
        }
    }

    /**
     * Runs the given SQL as is and maps each row to a MailMessage, sender to from and receiver to
     * to; the SQL must select these named columns, and an empty result gives an empty list.
     */
    @Override
    public ArrayList<MailMessage> query(String str) {
        ArrayList<MailMessage> arrayList = new ArrayList<>();
        SQLiteDatabase readableDatabase = getReadableDatabase();
        Cursor rawQuery = readableDatabase.rawQuery(str, (String[]) null);
        try {
            if (rawQuery.moveToFirst()) {
                do {
                    MailMessage mailMessage = new MailMessage();
                    mailMessage.mid = rawQuery.getInt(rawQuery.getColumnIndex("mid"));
                    mailMessage.uid = rawQuery.getString(rawQuery.getColumnIndex("uid"));
                    mailMessage.from = rawQuery.getString(rawQuery.getColumnIndex("sender"));
                    mailMessage.date = rawQuery.getString(rawQuery.getColumnIndex("date"));
                    mailMessage.subject = rawQuery.getString(rawQuery.getColumnIndex("subject"));
                    mailMessage.flag = rawQuery.getInt(rawQuery.getColumnIndex("flag"));
                    mailMessage.message = rawQuery.getString(rawQuery.getColumnIndex("message"));
                    mailMessage.to = rawQuery.getString(rawQuery.getColumnIndex("receiver"));
                    mailMessage.attachment = rawQuery.getInt(rawQuery.getColumnIndex("attachment"));
                    mailMessage.messageId = rawQuery.getString(rawQuery.getColumnIndex("message_id"));
                    arrayList.add(mailMessage);
                } while (rawQuery.moveToNext());
            }
            return arrayList;
        } finally {
            rawQuery.close();
            // Cursor and database are closed even when mapping a row throws.
            readableDatabase.close();
        }
    }

    public void deleteByUid(String str) {
        SQLiteDatabase writableDatabase = getWritableDatabase();

        try {
            // Removes every row with the given uid; the value is bound as a parameter, so it needs
            // no quoting.
            writableDatabase.delete("mail", String.format("%s = ?", "uid"), new String[]{str});
        } finally {
            writableDatabase.close();
        }

    }

    public void deleteAll() {
        SQLiteDatabase writableDatabase = getWritableDatabase();

        try {
            StringBuilder whereClause = new StringBuilder();
            // _id > -1 matches every row, since AUTOINCREMENT ids are positive, so the table is
            // emptied but kept.
            whereClause.append(String.format("%s > -1", "_id"));
            writableDatabase.delete("mail", whereClause.toString(), (String[])null);
        } finally {
            writableDatabase.close();
        }

    }

    /**
     * Unlike deleteAll, this drops the table itself and rebuilds it through onCreate.
     */
    public void dropAndRecreate() {
        SQLiteDatabase writableDatabase = getWritableDatabase();

        try {
            writableDatabase.execSQL("DROP TABLE IF EXISTS mail");
            onCreate(writableDatabase);
        } finally {
            writableDatabase.close();
        }

    }

    // Lowers by one the mid (and uid) of every row whose mid is above the given one
    public void deleteAfterMid(int i) {
        Cursor cursor = null;
        SQLiteDatabase readableDatabase = getReadableDatabase();

        try {
            StringBuilder sb = new StringBuilder();
            // i is an int appended directly, so the SQL holds no quoted text. Example: with rows
            // of mid 7, 5 and 3 and i = 4, rows 7 and 5 are selected and become 6 and 4.
            sb.append("SELECT mid, _id FROM mail WHERE mid > ");
            sb.append(i);
            sb.append(" ORDER BY mid DESC");
            cursor = readableDatabase.rawQuery(sb.toString(), (String[])null);
            if (cursor.moveToFirst()) {
                do {
                    // Each row goes through setMidForId, which opens and commits its own
                    // transaction, so a failure partway leaves earlier rows already renumbered.
                    setMidForId(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("mid")));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
            readableDatabase.close();
        }

    }

    /**
     * Sets mid of the row with _id i to i2 - 1 and uid to the same number; with i = 12 and i2 = 7,
     * the row with _id 12 gets mid 6 and uid 6.
     */
    public void setMidForId(int i, int i2) {
        SQLiteDatabase writableDatabase = getWritableDatabase();

        try {
            writableDatabase.beginTransaction();
            ContentValues contentValues = new ContentValues();
            contentValues.put("mid", Integer.valueOf(i2 - 1));
            // uid is a TEXT column, so SQLite type affinity stores the integer in its text form,
            // such as "6".
            contentValues.put("uid", Integer.valueOf(i2 - 1));
            StringBuilder sb = new StringBuilder();
            sb.append("_id");
            sb.append(" = ");
            sb.append(i);
            writableDatabase.update("mail", contentValues, sb.toString(), (String[])null);
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
            writableDatabase.close();
        }

    }
}
