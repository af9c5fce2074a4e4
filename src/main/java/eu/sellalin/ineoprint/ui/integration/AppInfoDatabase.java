/*
 * Stores integration app records in one SQLite table through an SQLiteOpenHelper and converts
 * between table rows and IntegrationAppInfo objects. Insert, update and delete each open the
 * writable database and close it before returning, so no connection is held between calls.
 * queryAll builds every row into an object through readAppInfo, using either a database the caller
 * passes in or one it opens and closes itself. A schema version change drops the table and
 * recreates it empty.
 */
package eu.sellalin.ineoprint.ui.integration;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import eu.sellalin.ineoprint.ui.log.Logger;

public class AppInfoDatabase extends SQLiteOpenHelper {
	
	private static final String logTag = AppInfoDatabase.class.getSimpleName();
	private static AppInfoDatabase instance = null;

	public AppInfoDatabase(Context context) {
		// The file name and schema version 1 are fixed here; raising the version makes onUpgrade
		// run, which discards all stored rows.
		super(context, "IntegrationApp.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String table = "CREATE TABLE IntegrationApp (" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
				"appname TEXT," +
				"icondisp INTEGER," +
				"menudips INTEGER," +
				"multifiles INTEGER," +
				"supportfiles TEXT," +
				"packagename TEXT," +
				"classname TEXT," +
				"defaultapp INTEGER," +
				"standardappid INTEGER," +
				"infoversion INTEGER," +
				"installed INTEGER" +
				");";

		// The CREATE runs in a transaction; if execSQL throws an SQLException, it is only logged,
		// the transaction ends without being marked successful, and the table is not created.
		db.beginTransaction();

		try {
			db.execSQL(table);
			db.setTransactionSuccessful();
		}

		catch (SQLException e) {
			Log.e("IntegrationAppInfo DB onCreate", e.toString());
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No data is migrated: the old table and its rows are dropped before onCreate builds a
		// fresh one.
		db.execSQL("DROP TABLE IF EXISTS IntegrationApp");
		onCreate(db);
	}
	
	public long insertAppInfo(IntegrationAppInfo appInfo) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("appname",        	appInfo.getAppName());
		values.put("icondisp",       	appInfo.getIconDisplay());
		values.put("menudips",     		appInfo.getMenuDisplay());
		values.put("multifiles",      	appInfo.getMultiFiles());
		values.put("supportfiles",    	appInfo.getSupportFiles());
		values.put("packagename",       appInfo.getPackageName());
		values.put("classname",         appInfo.getClassName());
		// The defaultapp column is written as 0 on every insert and update; the chosen default app
		// is kept in AppPreferences by IntegrationAppManager, not in this column.
		values.put("defaultapp",        0);
		values.put("standardappid",     appInfo.getStandardAppId());
		values.put("infoversion",       appInfo.getInfoVersion());
		values.put("installed",       	appInfo.getInstalled());

		// SQLiteDatabase.insert returns the new row id, or -1 on error.
		long id = db.insert("IntegrationApp", null, values);
		db.close();
		
		// Any negative id is returned as -1, which is the failure value
		// IntegrationAppManager.addApp checks for.
		if (id < 0) {
			Logger.logError(logTag, "insert fail. APP_NAME is " + appInfo.getAppName());
			
			deleteApp(id);
			id = -1;
		}

		return id;
	}
	
	public int updateAppInfo(IntegrationAppInfo info) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("appname", info.getAppName());
		// The numeric fields are passed as strings here; SQLite's INTEGER column affinity stores
		// them as integers again.
		values.put("icondisp", String.valueOf(info.getIconDisplay()));
		values.put("menudips", String.valueOf(info.getMenuDisplay()));
		values.put("multifiles", String.valueOf(info.getMultiFiles()));
		values.put("supportfiles", info.getSupportFiles());
		values.put("packagename", info.getPackageName());
		values.put("classname", info.getClassName());
		values.put("defaultapp", 0);
		values.put("standardappid", String.valueOf(info.getStandardAppId()));
		values.put("infoversion", String.valueOf(info.getInfoVersion()));
		values.put("installed", String.valueOf(info.getInstalled()));

		// Rows are matched on the record's id, so the caller's info must carry the id given at
		// insert; 0 is returned when no row has it.
		int affected = db.update("IntegrationApp", values, "id = " + info.getId(), null);
		db.close();
		
		return affected;
	}
	
	public boolean deleteApp(long id) {
		SQLiteDatabase db = this.getWritableDatabase();

		boolean ret = true;
		// Returns the number of deleted rows, which is 0 when no row has the id.
		int rows = db.delete("IntegrationApp", "id = '" + id + "';", null);
		
		if (rows < 0) {
			Logger.logError(logTag, "delete fail. id is " + id);
			ret = false;
		}
		db.close();

		return ret;
	}

	/**
	 * Pass an open database to read through it, or null to have a readable one opened here and
	 * closed afterwards.
	 */
	public ArrayList<IntegrationAppInfo> queryAll(SQLiteDatabase db) {
		ArrayList<IntegrationAppInfo> appInfoList = new ArrayList<IntegrationAppInfo>();
		
		SQLiteDatabase readableDb = db;
		if (db == null) {
			readableDb = this.getReadableDatabase();
		}
		
		String query = "select * from IntegrationApp;";
		Cursor c = readableDb.rawQuery(query, null);

		// On an empty table moveToFirst is false, so an empty list is returned.
		if (c.moveToFirst()) {
			do {
				IntegrationAppInfo applicationInfo = readAppInfo(c);
				appInfoList.add(applicationInfo);
			} while (c.moveToNext());
		}

		c.close();

		// Only close the database opened here, not the one passed in.
		if (db == null) {
			readableDb.close();
		}

		return appInfoList;
	}

	/**
	 * Reads the cursor's current row; columns are found by name, so their order in the table does
	 * not matter.
	 */
	private static IntegrationAppInfo readAppInfo(Cursor c) {
		IntegrationAppInfo astAppInfo = new IntegrationAppInfo();

		astAppInfo.setId(c.getLong(c.getColumnIndex("id")));
		astAppInfo.setAppName(c.getString(c.getColumnIndex("appname")));
		astAppInfo.setIconDisplay(c.getInt(c.getColumnIndex("icondisp")));
		astAppInfo.setMenuDisplay(c.getInt(c.getColumnIndex("menudips")));
		astAppInfo.setMultiFiles(c.getInt(c.getColumnIndex("multifiles")));
		astAppInfo.setSupportFiles(c.getString(c.getColumnIndex("supportfiles")));
		astAppInfo.setPackageName(c.getString(c.getColumnIndex("packagename")));
		astAppInfo.setClassName(c.getString(c.getColumnIndex("classname")));
		astAppInfo.setStandardAppId(c.getInt(c.getColumnIndex("standardappid")));
		astAppInfo.setInfoVersion(c.getInt(c.getColumnIndex("infoversion")));
		astAppInfo.setInstalled(c.getInt(c.getColumnIndex("installed")));

		return astAppInfo;
	}
}
