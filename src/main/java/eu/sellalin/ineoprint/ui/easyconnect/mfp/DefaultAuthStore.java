/*
 * Saves authentication settings for an MFP in the DefaultAuthSetting table and turns them back
 * into a DeviceSession. insert and update both build their row in toContentValues, which passes
 * the userPassword, departmentPassword, encryptionWord and customizedLogin values through b.a.
 * load reads row _id 1 and passes the same columns through b.b. Several columns hold DeviceSession
 * fields under other names, for example loginMode holds the retry count and useEncryptionWord
 * holds the port, and load maps them back the same way. insert, update and load each open the
 * database from dbHelper and close it before returning.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import eu.sellalin.ineoprint.ui.easyconnect.mfp.DefaultAuthContract.DefaultAuthKeys;
import eu.sellalin.ineoprint.ui.selectmfp.DeviceSession;
import eu.sellalin.ineoprint.ui.selectmfp.MfpUtils;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.common.CustomizedLoginInfo;

public class DefaultAuthStore {
    private Context context = null;
    /**
     * Opened on the context given to the constructor, and it creates the table through
     * createTableSql when the file is new.
     */
    public final DefaultAuthDbHelper dbHelper;

    public DefaultAuthStore(Context context) {
        this.context = context;
        dbHelper = new DefaultAuthDbHelper(this.context);
    }

    /**
     * Builds the CREATE TABLE statement: an autoincrement _id key followed by the twelve
     * DefaultAuthKeys columns, with BLOB for the customized login, INTEGER for the flag and mode
     * columns, and TEXT for the rest.
     */
    public static final String createTableSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");

        String tableName = "DefaultAuthSetting";

        builder.append(tableName);
        builder.append(" (");

        // AUTOINCREMENT gives the first row inserted into an empty table _id 1, which is the row
        // that update and load address.
        builder.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL").append(",");

        builder.append(DefaultAuthKeys.customizedLogin).append(" BLOB").append(",");
        builder.append(DefaultAuthKeys.encryptionWord).append(" TEXT").append(",");

        builder.append(DefaultAuthKeys.extServerFlag).append(" INTEGER").append(",");

        builder.append(DefaultAuthKeys.extServerName).append(" TEXT").append(",");
        builder.append(DefaultAuthKeys.extServerNo).append(" TEXT").append(",");

        builder.append(DefaultAuthKeys.departmentName).append(" TEXT").append(",");
        builder.append(DefaultAuthKeys.departmentPassword).append(" TEXT").append(",");

        builder.append(DefaultAuthKeys.loginMode).append(" INTEGER").append(",");
        builder.append(DefaultAuthKeys.requireLogin).append(" INTEGER").append(",");
        builder.append(DefaultAuthKeys.useEncryptionWord).append(" INTEGER").append(",");
        builder.append(DefaultAuthKeys.userName).append(" TEXT").append(",");
        builder.append(DefaultAuthKeys.userPassword).append(" TEXT");

        builder.append(");");
        return builder.toString();
    }

    /**
     * Returns the result of SQLiteDatabase.insert, which is the new row id or -1 on failure. The
     * finally block closes the database even when toContentValues throws.
     */
    public long insert(DeviceSession session, MfpInfo mfpInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            return db.insert("DefaultAuthSetting", null, toContentValues(session, mfpInfo));
        } finally {
            db.close();
        }
    }

    public void update(DeviceSession session, MfpInfo mfpInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            // Only the row with _id 1 is changed, and if it is absent nothing is written. For this
            // reason saveAuthSetting in MfpAuthController calls insert instead when load returns
            // null.
            String _id = "_id = " + 1;
            db.update("DefaultAuthSetting", toContentValues(session, mfpInfo), _id, null);

        } finally {
            db.close();
        }
    }

    /**
     * Returns null when no row with _id 1 exists, and otherwise a new DeviceSession filled column
     * by column.
     */
    public DeviceSession load() {
        DeviceSession session = null;

        StringBuilder builder = new StringBuilder();
        builder.append(DefaultAuthKeys.loginMode).append(",")
                .append(DefaultAuthKeys.userName).append(",")
                .append(DefaultAuthKeys.userPassword).append(",")
                .append(DefaultAuthKeys.departmentName).append(",")
                .append(DefaultAuthKeys.departmentPassword).append(",")
                .append(DefaultAuthKeys.extServerName).append(",")
                .append(DefaultAuthKeys.extServerFlag).append(",")
                .append(DefaultAuthKeys.extServerNo).append(",")
                .append(DefaultAuthKeys.useEncryptionWord).append(",")
                .append(DefaultAuthKeys.encryptionWord).append(",")
                .append(DefaultAuthKeys.customizedLogin).append(",")
                .append(DefaultAuthKeys.requireLogin);

        String sql = String.format("SELECT %s FROM DefaultAuthSetting WHERE _id = %d",
                builder.toString(),
                1);

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    session = new DeviceSession();
                    // The column-to-field pairs mirror toContentValues: loginMode goes to the
                    // retry count, departmentName to the host, extServerName to the access token,
                    // extServerFlag to the timeout, extServerNo to the job id and
                    // useEncryptionWord to the port.
                    session.setRetryCount(cursor.getInt(cursor.getColumnIndex(DefaultAuthKeys.loginMode)));
                    session.setUserName(cursor.getString(cursor.getColumnIndex(DefaultAuthKeys.userName)));
                    // Each column written through b.a in toContentValues is read back through b.b
                    // with the same context.
                    session.setPassword(jp.co.dalvolor.sdk.util.b.b(this.context, cursor.getString(cursor.getColumnIndex(DefaultAuthKeys.userPassword))));
                    session.setHost(cursor.getString(cursor.getColumnIndex(DefaultAuthKeys.departmentName)));
                    session.setPath(jp.co.dalvolor.sdk.util.b.b(this.context, cursor.getString(cursor.getColumnIndex(DefaultAuthKeys.departmentPassword))));
                    session.setAccessToken(cursor.getString(cursor.getColumnIndex(DefaultAuthKeys.extServerName)));
                    session.setTimeoutSeconds(cursor.getInt(cursor.getColumnIndex(DefaultAuthKeys.extServerFlag)));
                    session.setJobId(cursor.getInt(cursor.getColumnIndex(DefaultAuthKeys.extServerNo)));
                    session.setPort(cursor.getInt(cursor.getColumnIndex(DefaultAuthKeys.useEncryptionWord)));
                    session.setDeviceName(jp.co.dalvolor.sdk.util.b.b(this.context, cursor.getString(cursor.getColumnIndex(DefaultAuthKeys.encryptionWord))));
                    // The blob goes through b.b first, then MfpUtils.deserialize turns the bytes
                    // into an object that is cast to CustomizedLoginInfo.
                    session.setLoginInfo((CustomizedLoginInfo) MfpUtils.deserialize(jp.co.dalvolor.sdk.util.b.b(this.context, cursor.getBlob(cursor.getColumnIndex(DefaultAuthKeys.customizedLogin)))));
                    // requireLogin was stored from a boolean, which SQLite keeps as 1 or 0, so
                    // only 1 enables the session.
                    boolean enabled = cursor.getInt(cursor.getColumnIndex(DefaultAuthKeys.requireLogin)) == 1;
                    session.setEnabled(enabled);
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                // The cursor is closed even after a SQLException was caught and printed, and the
                // database is closed after that.
                cursor.close();
            }
        }
        db.close();
        return session;
    }

    /**
     * Builds the values used by both insert and update. The customized login comes from
     * mfpInfo.customizedLogin and not from the session, so mfpInfo must not be null.
     */
    private ContentValues toContentValues(DeviceSession session, MfpInfo mfpInfo) {
        ContentValues values = new ContentValues();
        values.put(DefaultAuthKeys.loginMode, session.getRetryCount());

        values.put(DefaultAuthKeys.userName, session.getUserName());
        values.put(DefaultAuthKeys.userPassword, jp.co.dalvolor.sdk.util.b.a(context, session.getPassword()));

        values.put(DefaultAuthKeys.departmentName, session.getHost());
        values.put(DefaultAuthKeys.departmentPassword, jp.co.dalvolor.sdk.util.b.a(context, session.getPath()));

        values.put(DefaultAuthKeys.extServerFlag, session.getTimeoutSeconds());
        values.put(DefaultAuthKeys.extServerName, session.getAccessToken());
        values.put(DefaultAuthKeys.extServerNo, session.getJobId());

        values.put(DefaultAuthKeys.customizedLogin, jp.co.dalvolor.sdk.util.b.a(context, MfpUtils.serialize(mfpInfo.customizedLogin)));
        values.put(DefaultAuthKeys.encryptionWord, jp.co.dalvolor.sdk.util.b.a(context, session.getDeviceName()));

        values.put(DefaultAuthKeys.requireLogin, session.isEnabled());
        values.put(DefaultAuthKeys.useEncryptionWord, session.getPort());
        return values;
    }
}
