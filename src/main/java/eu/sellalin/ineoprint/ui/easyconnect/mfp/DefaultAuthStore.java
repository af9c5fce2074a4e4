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

/**
 * Holds one auth setting in DefaultAuthSetting.db. Reads and updates address only the row with _id
 * 1, so the table is treated as a single setting, not a list.
 */
public class DefaultAuthStore {
    private Context context = null;
    public final DefaultAuthDbHelper dbHelper;

    public DefaultAuthStore(Context context) {
        this.context = context;
        dbHelper = new DefaultAuthDbHelper(this.context);
    }

    /**
     * Builds the CREATE TABLE statement run by DefaultAuthDbHelper.onCreate. Column names come
     * from DefaultAuthKeys and must match those used by load and toContentValues.
     */
    public static final String createTableSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");

        String tableName = "DefaultAuthSetting";

        builder.append(tableName);
        builder.append(" (");

        // AUTOINCREMENT starts at 1 in an empty table, so the first insert creates the _id 1 row
        // that update and load target.
        builder.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL").append(",");

        builder.append(DefaultAuthKeys.loginInfo).append(" BLOB").append(",");
        builder.append(DefaultAuthKeys.deviceName).append(" TEXT").append(",");

        builder.append(DefaultAuthKeys.timeoutSeconds).append(" INTEGER").append(",");

        builder.append(DefaultAuthKeys.accessToken).append(" TEXT").append(",");
        builder.append(DefaultAuthKeys.jobId).append(" TEXT").append(",");

        builder.append(DefaultAuthKeys.host).append(" TEXT").append(",");
        builder.append(DefaultAuthKeys.path).append(" TEXT").append(",");

        builder.append(DefaultAuthKeys.retryCount).append(" INTEGER").append(",");
        builder.append(DefaultAuthKeys.enabled).append(" INTEGER").append(",");
        builder.append(DefaultAuthKeys.port).append(" INTEGER").append(",");
        builder.append(DefaultAuthKeys.userName).append(" TEXT").append(",");
        builder.append(DefaultAuthKeys.password).append(" TEXT");

        builder.append(");");
        return builder.toString();
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the insert. The database is closed on
     * every path.
     */
    public long insert(DeviceSession session, MfpInfo mfpInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            return db.insert("DefaultAuthSetting", null, toContentValues(session, mfpInfo));
        } finally {
            db.close();
        }
    }

    /**
     * Changes only row _id 1. If that row is absent, nothing is written, so callers check load()
     * first (see saveAuthSetting).
     */
    public void update(DeviceSession session, MfpInfo mfpInfo) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        try {
            String _id = "_id = " + 1;
            db.update("DefaultAuthSetting", toContentValues(session, mfpInfo), _id, null);

        } finally {
            db.close();
        }
    }

    /**
     * Returns null when no row with _id 1 exists. Password, path, deviceName and loginInfo are
     * read through b.b, paired with b.a in toContentValues. Changing either side alone breaks the
     * round trip.
     */
    public DeviceSession load() {
        DeviceSession session = null;

        StringBuilder builder = new StringBuilder();
        builder.append(DefaultAuthKeys.retryCount).append(",")
                .append(DefaultAuthKeys.userName).append(",")
                .append(DefaultAuthKeys.password).append(",")
                .append(DefaultAuthKeys.host).append(",")
                .append(DefaultAuthKeys.path).append(",")
                .append(DefaultAuthKeys.accessToken).append(",")
                .append(DefaultAuthKeys.timeoutSeconds).append(",")
                .append(DefaultAuthKeys.jobId).append(",")
                .append(DefaultAuthKeys.port).append(",")
                .append(DefaultAuthKeys.deviceName).append(",")
                .append(DefaultAuthKeys.loginInfo).append(",")
                .append(DefaultAuthKeys.enabled);

        String sql = String.format("SELECT %s FROM DefaultAuthSetting WHERE _id = %d",
                builder.toString(),
                1);

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    session = new DeviceSession();
                    session.setRetryCount(cursor.getInt(cursor.getColumnIndex(DefaultAuthKeys.retryCount)));
                    session.setUserName(cursor.getString(cursor.getColumnIndex(DefaultAuthKeys.userName)));
                    session.setPassword(jp.co.dalvolor.sdk.util.b.b(this.context, cursor.getString(cursor.getColumnIndex(DefaultAuthKeys.password))));
                    session.setHost(cursor.getString(cursor.getColumnIndex(DefaultAuthKeys.host)));
                    session.setPath(jp.co.dalvolor.sdk.util.b.b(this.context, cursor.getString(cursor.getColumnIndex(DefaultAuthKeys.path))));
                    session.setAccessToken(cursor.getString(cursor.getColumnIndex(DefaultAuthKeys.accessToken)));
                    session.setTimeoutSeconds(cursor.getInt(cursor.getColumnIndex(DefaultAuthKeys.timeoutSeconds)));
                    session.setJobId(cursor.getInt(cursor.getColumnIndex(DefaultAuthKeys.jobId)));
                    session.setPort(cursor.getInt(cursor.getColumnIndex(DefaultAuthKeys.port)));
                    session.setDeviceName(jp.co.dalvolor.sdk.util.b.b(this.context, cursor.getString(cursor.getColumnIndex(DefaultAuthKeys.deviceName))));
                    session.setLoginInfo((CustomizedLoginInfo) MfpUtils.deserialize(jp.co.dalvolor.sdk.util.b.b(this.context, cursor.getBlob(cursor.getColumnIndex(DefaultAuthKeys.loginInfo)))));
                    // Only a stored 1 reads as enabled. NULL or any other number gives false.
                    boolean enabled = cursor.getInt(cursor.getColumnIndex(DefaultAuthKeys.enabled)) == 1;
                    session.setEnabled(enabled);
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        // Closed after the cursor. This is also reached when rawQuery returns null.
        db.close();
        return session;
    }

    /**
     * Maps the session to columns. loginInfo is taken from mfpInfo.customizedLogin, not from the
     * session, so mfpInfo must be non-null.
     */
    private ContentValues toContentValues(DeviceSession session, MfpInfo mfpInfo) {
        ContentValues values = new ContentValues();
        values.put(DefaultAuthKeys.retryCount, session.getRetryCount());

        values.put(DefaultAuthKeys.userName, session.getUserName());
        values.put(DefaultAuthKeys.password, jp.co.dalvolor.sdk.util.b.a(context, session.getPassword()));

        values.put(DefaultAuthKeys.host, session.getHost());
        values.put(DefaultAuthKeys.path, jp.co.dalvolor.sdk.util.b.a(context, session.getPath()));

        values.put(DefaultAuthKeys.timeoutSeconds, session.getTimeoutSeconds());
        values.put(DefaultAuthKeys.accessToken, session.getAccessToken());
        values.put(DefaultAuthKeys.jobId, session.getJobId());

        values.put(DefaultAuthKeys.loginInfo, jp.co.dalvolor.sdk.util.b.a(context, MfpUtils.serialize(mfpInfo.customizedLogin)));
        values.put(DefaultAuthKeys.deviceName, jp.co.dalvolor.sdk.util.b.a(context, session.getDeviceName()));

        // A Boolean put into ContentValues lands in the INTEGER column as 1 or 0, which load
        // compares against 1.
        values.put(DefaultAuthKeys.enabled, session.isEnabled());
        values.put(DefaultAuthKeys.port, session.getPort());
        return values;
    }
}
