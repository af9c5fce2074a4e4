/*
 * Opens the SQLite file DefaultAuthSetting.db at schema version 1 and, when the file is first
 * created, builds its table from DefaultAuthStore.createTableSql.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DefaultAuthDbHelper extends SQLiteOpenHelper {
    public DefaultAuthDbHelper(Context context) {
        super(context, "DefaultAuthSetting.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // If execSQL throws SQLException, setTransactionSuccessful is skipped, so endTransaction
        // rolls back and the exception is not passed on.
        db.beginTransaction();
        try {
            db.execSQL(DefaultAuthStore.createTableSql());
            db.setTransactionSuccessful();
        } catch (SQLException e) {
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
