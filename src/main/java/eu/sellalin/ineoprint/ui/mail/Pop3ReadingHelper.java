/*
 * Singleton SQLite helper, file POP3DBReadingHelper, whose table list holds message ids with a
 * flag and the time each id was added. addMessage inserts an id not yet stored and, when the
 * insert fails, deletes the oldest entry and tries again; setFlagged, isFlagged and
 * deleteByMessageId then act on entries by id. All methods share one static database handle, set
 * by onCreate, onUpgrade or the overridden getWritableDatabase, and opened lazily while it is
 * still null.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class Pop3ReadingHelper extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call; later calls return the same object and ignore their
     * context.
     */
    private static Pop3ReadingHelper instance = null;
    /**
     * Number of insert attempts addMessage makes before giving up.
     */
    private static int MAX_RETRIES = 5;
    /**
     * Shared handle used by every query; the methods reopen it through getWritableDatabase only
     * while it is null.
     */
    private static SQLiteDatabase database = null;

    /**
     * Column names paired with their SQL type clauses; buildCreateTableSql joins each pair
     * directly, so each clause begins with a space.
     */
    private static final String[][] COLUMNS = new String[][]{
            {"_id", " integer primary key autoincrement not null"},
            {"_message_id", " text default ''"},
            {"flag", " integer default 0"},
            {"datetaken", " integer default 0"}
    };

    private Pop3ReadingHelper(Context context) {
        super(context, "POP3DBReadingHelper", (SQLiteDatabase.CursorFactory)null, 1);
    }

    public static Pop3ReadingHelper getInstance(Context context) {
        if (instance == null) {
            instance = new Pop3ReadingHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        database = db;
        database.execSQL(buildCreateTableSql());
    }

    /**
     * Produces CREATE TABLE list (_id integer primary key autoincrement not null,_message_id text
     * default '',flag integer default 0,datetaken integer default 0); with the comma after the
     * last column removed before the closing parenthesis.
     */
    public static final String buildCreateTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE list (");
        int length = COLUMNS.length;
        for (int i = 0; i < length; i++) {
            String[] col = COLUMNS[i];
            sb.append(col[0]);
            sb.append(col[1]);
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(");");
        return sb.toString();
    }

    /**
     * Does nothing when the id is already stored. A new entry gets flag 0 and the current time in
     * milliseconds. Inserts are tried in one transaction, at most MAX_RETRIES times, with one
     * deletion after each failure: five failures mean five deletions. Only a successful insert
     * marks the transaction successful; if every try fails, endTransaction rolls the deletions
     * back as well.
     */
    public void addMessage(String messageId) {
        if (!exists(messageId)) {
            Record record = new Record(messageId, 0, System.currentTimeMillis());
            int retries = MAX_RETRIES;
            ArrayList<Integer> ids = null;

            if (database == null) {
                database = getWritableDatabase();
            }

            try {
                database.beginTransaction();

                // On a failed insert, evict the oldest entry and try again
                do {
                    if (insertRecord(database, record)) {
                        database.setTransactionSuccessful();
                        break;
                    }

                    if (ids == null) {
                        // The oldest-first id list is read once, on the first failure, and reused
                        // for later retries.
                        ids = getIdsOldestFirst();
                    }

                    // A count of 1 removes only the entry at index 0 of that list.
                    deleteOldest(database, ids, 1);
                } while (--retries != 0);
            } finally {
                database.endTransaction();
            }
        }

    }

    /**
     * insertOrThrow makes a failure surface as SQLException, which is printed and turned into
     * false; success returns true.
     */
    public boolean insertRecord(SQLiteDatabase db, Record record) {
        boolean returnVal = false;

        try {
            db.insertOrThrow("list", null, this.toContentValues(record));
            returnVal = true;
        } catch (SQLException err) {
            err.printStackTrace();
        }
        return  returnVal;
    }

    /**
     * Sets flag to 1 on every entry with the id; an unknown id changes nothing, and errors are
     * printed, not thrown.
     */
    public void setFlagged(String messageId) {
        if (database == null) {
            database = getWritableDatabase();
        }

        try {
            database.execSQL("UPDATE list SET flag=1 WHERE _message_id=?;", new Object[]{messageId});
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Removes every entry with the id through a bound parameter; errors are printed, not thrown.
     */
    public void deleteByMessageId(String messageId) {
        if (database == null) {
            database = getWritableDatabase();
        }

        try {
            database.execSQL("DELETE FROM list WHERE _message_id=?", new Object[]{messageId});
        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    /**
     * Deletes the first numOldest ids from the list, capped at its size, so an empty list deletes
     * nothing; an exception stops the loop and is printed.
     */
    private void deleteOldest(SQLiteDatabase db, ArrayList<Integer> ids, int numOldest) {
        int idSize = ids.size();
        if (numOldest > idSize) {
            numOldest = idSize;
        }

        try {
            for (int index = 0; index < numOldest; index++) {
                db.execSQL(String.format("DELETE FROM list WHERE _id=%d", ids.get(index)));
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

    }

    /**
     * True only when an entry exists for the id and its flag equals 1; a missing entry counts as
     * not flagged.
     */
    public boolean isFlagged(String messageId) {
        boolean flagged = false;

        Record record = findByMessageId(messageId);
        if (record != null && record.getFlag() == 1) {
            flagged = true;
        }
        return flagged;
    }

    public ContentValues toContentValues(Record record) {
        ContentValues cv = new ContentValues();
        cv.put("_message_id", record.getMessageId());
        cv.put("flag", record.getFlag());
        cv.put("datetaken", record.getDateTaken());
        return cv;
    }

    /**
     * Returns the first matching entry, or null when none matches or reading the row throws.
     */
    public Record findByMessageId(String messageId) {
        Record record = null;

        if (database == null) {
            database = getWritableDatabase();
        }

        // Single quotes are doubled so the id stays one SQL literal; String.valueOf turns a null
        // id into the text "null".
        Cursor cursor = database.rawQuery(String.format("SELECT * FROM list WHERE _message_id='%s'",
                String.valueOf(messageId).replace("'", "''")), null);

        try {
            if (cursor.moveToFirst()) {
                record = readRecord(cursor);
            }

        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return record;
    }

    /**
     * Returns entry ids ordered by datetaken, oldest first. On an empty table reading the first
     * row throws; the exception is printed and an empty list is returned.
     */
    public ArrayList<Integer> getIdsOldestFirst() {
        Cursor cursor = null;

        if (database == null) {
            database = getWritableDatabase();
        }

        cursor = database.rawQuery("SELECT _id FROM list ORDER BY datetaken ASC;", null);
        ArrayList<Integer> ids = new ArrayList<>();

        try {
            cursor.moveToFirst();
            do {
                ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
            } while (cursor.moveToNext());
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return ids;
    }

    private Record readRecord(Cursor cursor) {
        return new Record(cursor.getString(cursor.getColumnIndex("_message_id")),
                cursor.getInt(cursor.getColumnIndex("flag")),
                cursor.getLong(cursor.getColumnIndex("datetaken")));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Like onCreate, stores the handle in the shared field; the table and all entries are
        // dropped and rebuilt on any version change.
        database = db;
        database.execSQL("DROP TABLE IF EXISTS list");
        onCreate(database);
    }

    /**
     * Synchronized on the helper; every call refreshes the shared field, so it holds the handle
     * the helper last returned.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        database = super.getWritableDatabase();
        return database;
    }

    private boolean exists(String messageId) {
        return findByMessageId(messageId) != null;
    }

    /**
     * One list entry: the message id, a flag that isFlagged reads as flagged when it is 1, and the
     * time value stored in datetaken.
     */
    class Record {
        String messageId;
        int flag;
        long dateTaken;

        Record(String messageId, int flag, long dateTaken) {
            this.messageId = messageId;
            this.flag = flag;
            this.dateTaken = dateTaken;
        }

        String getMessageId() {
            return messageId;
        }

        int getFlag() {
            return flag;
        }

        long getDateTaken() {
            return dateTaken;
        }
    }

}
