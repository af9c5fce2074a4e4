/*
 * Opens the RegisteredMfp.db SQLite database at schema version 5. On first use it creates the
 * table from RegisteredMfpDao's SQL, and on older databases it adds columns step by step.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RegisteredMfpDbHelper extends SQLiteOpenHelper {
	
	public RegisteredMfpDbHelper(Context context) {
		super(context, "RegisteredMfp.db", null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// If the create statement throws SQLException, the transaction ends without being marked
		// successful, so it rolls back and the error is dropped.
		db.beginTransaction();
		try {
			db.execSQL(RegisteredMfpDao.createTableSql());
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			return;
		} finally {
			db.endTransaction();
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each block runs for every version boundary crossed: upgrading from 2 to 5 runs all three
		// blocks in order, and from 4 to 5 runs only the last.
		if (2 < newVersion && oldVersion < 3) {
			db.execSQL("ALTER TABLE RegisteredMfp ADD COLUMN supportedFiles text");
		}
		
		if (3 < newVersion && oldVersion < 4) {
			db.execSQL("ALTER TABLE RegisteredMfp ADD COLUMN wireless_ssid text");
			db.execSQL("ALTER TABLE RegisteredMfp ADD COLUMN wireless_password text");
			db.execSQL("ALTER TABLE RegisteredMfp ADD COLUMN macAddress text");
			db.execSQL("ALTER TABLE RegisteredMfp ADD COLUMN hostName text");
			
			db.execSQL("ALTER TABLE RegisteredMfp ADD COLUMN wireless_auth_algorithm integer");
			db.execSQL("ALTER TABLE RegisteredMfp ADD COLUMN wireless_pre_ssid text");
		}
		
		if (4 < newVersion && oldVersion < 5) {
			db.execSQL("ALTER TABLE RegisteredMfp ADD COLUMN ActiveTagAuthInfo text");
		}
	}
	
	/**
	 * Raising this value makes onUpgrade run on existing databases, so each new step needs a
	 * matching block there.
	 */
	private static final int DATABASE_VERSION = 5;
	
}
