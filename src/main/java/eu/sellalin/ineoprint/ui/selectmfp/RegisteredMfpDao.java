/*
 * Persists registered devices in the SQLite table RegisteredMfp and converts its rows to and from
 * PrinterInfo2, DeviceSession and the SDK's MfpInfo. Every method that runs SQL gets a fresh
 * handle from dbHelper and closes it when done, so no open database is shared between calls.
 * Writes build ContentValues in toContentValues or toUpdateValues, and reads map columns back onto
 * the same objects' setters, rebuilding serialized BLOB columns with MfpUtils.deserialize. The
 * selectedFlg column marks the current device, which the getSelected family reads. Backup and
 * restore copy the whole database file beside the live one, and upgradeSchema deletes that copy
 * once the schema is updated.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.ProtocolVersion;
import jp.co.dalvolor.sdk.common.Color;
import jp.co.dalvolor.sdk.common.CustomizedLoginInfo;
import jp.co.dalvolor.sdk.common.OapRawPortInfo;

public class RegisteredMfpDao {

	// Columns checked on upgrade: name and the type clause used when adding it
	private String[][] columns = {
			{"sysObjectID",            " TEXT DEFAULT ''"},
			{"ipAddress",              " TEXT DEFAULT ''"},
			{"displayName",            " TEXT DEFAULT ''"},
			{"deviceName",             " TEXT DEFAULT ''"},
			{"modelName",              " TEXT DEFAULT ''"},
			{"locate",                 " TEXT DEFAULT ''"},
			{"community",              " TEXT DEFAULT ''"},
			{"productid",              " TEXT DEFAULT ''"},
			{"authMode",               " INTEGER DEFAULT 0"},
			{"loginMode",              " INTEGER DEFAULT 0"},
			{"userId",                 " TEXT DEFAULT ''"},
			{"userPassword",           " TEXT DEFAULT ''"},
			{"groupId",                " TEXT DEFAULT ''"},
			{"groupPassword",          " TEXT DEFAULT ''"},
			{"extServerFlg",           " INTEGER DEFAULT 0"},
			{"extServerName",          " TEXT DEFAULT ''"},
			{"extServerNo",            " INTEGER DEFAULT 0"},
			{"extServerIndex",         " INTEGER DEFAULT 0"},
			{"customizedLoginInfo",    " BLOB"},
			{"ActiveTagAuthInfo",      " TEXT DEFAULT ''"},
			{"selectedFlg",            " INTEGER DEFAULT 0"},
			{"favoriteFlg",            " INTEGER DEFAULT 0"},
			{"netStatus",              " INTEGER DEFAULT 0"},
			{"printerError",           " TEXT DEFAULT ''"},
			{"color",                  " BLOB"},
			{"oapVersionInfo",         " BLOB"},
			{"oapExtVersionInfo",      " BLOB"},
			{"tcpVersionInfo",         " BLOB"},
			{"rawPortList",            " BLOB"},
			{"auth_dev_mode",          " INTEGER DEFAULT 0"},
			{"useEncryptWord",         " INTEGER DEFAULT 0"},
			{"encryptWord",            " TEXT DEFAULT ''"},
			{"modifyDate",             " INTEGER DEFAULT 0"},
			{"modifyType",             " INTEGER DEFAULT 0"}
	};

	/**
	 * Log tag built from the fully qualified class name; used by the incomplete-data checks.
	 */
	private final static String TAG = RegisteredMfpDao.class.getName();

	/**
	 * Kept for database file operations and as the first argument to every sdk.util.b call in this
	 * class.
	 */
	private Context context;
	/**
	 * Public and final, so callers share the same helper that every method here opens its handles
	 * from.
	 */
	public final RegisteredMfpDbHelper dbHelper;

	public RegisteredMfpDao(Context context) {
		this.context = context;
		dbHelper = new RegisteredMfpDbHelper(this.context);
	}

	// Adds any listed column missing from the existing table, then drops the backup database
	public void upgradeSchema() {
		// A one-row query is enough: getColumnNames reports the table's columns even when the
		// table holds no rows.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + "RegisteredMfp" + " limit 1", null);

		String column[] = cursor.getColumnNames();
		int columnLen = column.length;
		cursor.close();
		int i, j, len = columns.length;
		for (i = 0; i < len; i++) {
			boolean isExist = false;

			for (j = 0; j < columnLen; j++) {
				if (columns[i][0].equals(column[j])) {
					isExist = true;
					break;
				}
			}

			if (!isExist) {
				// For example, if the existing table lacks modifyType, this runs "ALTER TABLE
				// RegisteredMfp ADD COLUMN modifyType INTEGER DEFAULT 0", so older rows read as 0
				// in that column.
				String sql = "ALTER TABLE " + "RegisteredMfp" + " ADD COLUMN " + columns[i][0] + columns[i][1];
				db.execSQL(sql);
			}
		}
		db.close();
		// Runs after every ALTER succeeded; if execSQL throws, the backup file is left in place.
		context.deleteDatabase("RegisteredMfpBk.db");
	}

	/**
	 * Builds the CREATE TABLE statement with an autoincrement _id key and every data column, with
	 * no defaults. A freshly created table gets all these columns, while upgradeSchema can add
	 * only the ones listed in the columns array.
	 */
	public static final String createTableSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		builder.append("RegisteredMfp");
		builder.append(" (");
		builder.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
		builder.append("sysObjectID").append(" TEXT,");
		builder.append("ipAddress").append(" TEXT,");
		builder.append("displayName").append(" TEXT,");
		builder.append("deviceName").append(" TEXT,");
		builder.append("modelName").append(" TEXT,");
		builder.append("locate").append(" TEXT,");
		builder.append("community").append(" TEXT,");
		builder.append("productid").append(" TEXT,");
		builder.append("authMode").append(" INTEGER,");
		builder.append("loginMode").append(" INTEGER,");
		builder.append("userId").append(" TEXT,");
		builder.append("userPassword").append(" TEXT,");
		builder.append("groupId").append(" TEXT,");
		builder.append("groupPassword").append(" TEXT,");
		builder.append("extServerFlg").append(" INTEGER,");
		builder.append("extServerName").append(" TEXT,");
		builder.append("extServerNo").append(" INTEGER,");
		builder.append("extServerIndex").append(" INTEGER,");
		builder.append("customizedLoginInfo").append(" BLOB,");
		builder.append("ActiveTagAuthInfo").append(" TEXT,");
		builder.append("selectedFlg").append(" INTEGER,");
		builder.append("favoriteFlg").append(" INTEGER,");
		builder.append("netStatus").append(" INTEGER,");
		builder.append("printerError").append(" TEXT,");
		builder.append("color").append(" BLOB,");
		builder.append("oapVersionInfo").append(" BLOB,");
		builder.append("oapExtVersionInfo").append(" BLOB,");
		builder.append("tcpVersionInfo").append(" BLOB,");
		builder.append("rawPortList").append(" BLOB,");
		builder.append("auth_dev_mode").append(" INTEGER,");
		builder.append("useEncryptWord").append(" INTEGER,");
		builder.append("encryptWord").append(" TEXT,");
		builder.append("supportedFiles").append(" TEXT,");
		builder.append("modifyDate").append(" INTEGER,");
		builder.append("modifyType").append(" INTEGER,");
		builder.append("wireless_ssid").append(" TEXT,");
		builder.append("wireless_password").append(" TEXT,");
		builder.append("hostName").append(" TEXT,");
		builder.append("macAddress").append(" TEXT,");
		builder.append("wireless_auth_algorithm").append(" INTEGER,");
		builder.append("wireless_pre_ssid").append(" TEXT");
		builder.append(");");
		return builder.toString();
	}

	/**
	 * Counts rows by running the full sorted query and reading the cursor size; returns 0 if the
	 * database is null or anything throws.
	 */
	public int getCount() {
		int cnt = 0;

		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			if (db != null) {
				String sortOrder = "favoriteFlg DESC, modifyDate DESC";
				String sql = String.format("SELECT %s FROM %s ORDER BY " + sortOrder,
						"*", "RegisteredMfp");
				Cursor cursor = db.rawQuery(sql, null);
				if (cursor != null) {
					cnt = cursor.getCount();
					cursor.close();
				}
				db.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cnt;
	}

	/**
	 * Fills a PrinterInfo2 from the first row whose selectedFlg is 1. With no such row, or if
	 * opening the database fails, the returned object is new and has no fields set.
	 * Column-to-setter pairs match toContentValues, so a value stored through a given getter comes
	 * back through its setter.
	 */
	public PrinterInfo2 getSelected() {

		PrinterInfo2 info = new PrinterInfo2();
		SQLiteDatabase db;
		try {
			db = dbHelper.getReadableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			// Returns early without a handle to close, because opening failed.
			return info;
		}
		String sql = String.format("SELECT * FROM %s WHERE %s = 1",
				"RegisteredMfp", "selectedFlg");
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					info.setIndex(cursor.getInt(cursor.getColumnIndex("_id")));
					info.setAddress(cursor.getString(cursor.getColumnIndex("ipAddress")));
					info.setLocation(cursor.getString(cursor.getColumnIndex("hostName")));
					// The stored port list is deserialized, and its first enabled port number
					// becomes the port string, or "0" if none is enabled; a null BLOB leaves the
					// port unset.
					byte[] byteData = cursor.getBlob(cursor.getColumnIndex("rawPortList"));
					if (byteData != null) {
						ArrayList<OapRawPortInfo> tmpList;
						tmpList = (ArrayList<OapRawPortInfo>) MfpUtils.deserialize(byteData);
						info.setPort(String.valueOf(findEnabledPortNo(tmpList)));
					}
					info.setSerial(cursor.getString(cursor.getColumnIndex("locate")));
					info.setMac(cursor.getString(cursor.getColumnIndex("displayName")));
					info.setGroup(cursor.getString(cursor.getColumnIndex("deviceName")));
					info.setDomain(cursor.getString(cursor.getColumnIndex("sysObjectID")));
					info.setComment(cursor.getString(cursor.getColumnIndex("community")));
					info.setCopies(cursor.getInt(cursor.getColumnIndex("selectedFlg")));
					info.setSides(cursor.getInt(cursor.getColumnIndex("favoriteFlg")));
					info.setTimeout(cursor.getInt(cursor.getColumnIndex("netStatus")));
					info.setDescription(cursor.getString(cursor.getColumnIndex("printerError")));
					info.setFeatures(cursor.getString(cursor.getColumnIndex("supportedFiles")));

					info.setDriver(cursor.getString(cursor.getColumnIndex("wireless_ssid")));
					// The stored wireless_password was written through b.a in toContentValues and
					// is passed through b.b on the way back.
					info.setUri(jp.co.dalvolor.sdk.util.b.b(
							context,cursor.getString(cursor.getColumnIndex("wireless_password"))));
					info.setExtra(cursor.getString(cursor.getColumnIndex("macAddress")));
					info.setRetries(cursor.getInt(cursor.getColumnIndex("wireless_auth_algorithm")));
					info.setDisplayName(cursor.getString(cursor.getColumnIndex("wireless_pre_ssid")));

					// The TCP version's ssl and nonSsl ports go into name and model, and the OAP
					// version's into alias and vendor, each as decimal strings.
					byteData = cursor.getBlob(cursor.getColumnIndex("tcpVersionInfo"));
					if (byteData != null) {
						ProtocolVersion versionInfo = (ProtocolVersion) MfpUtils.deserialize(byteData);
						info.setName(String.valueOf(versionInfo.port.ssl));
						info.setModel(String.valueOf(versionInfo.port.nonSsl));
					}
					byteData = cursor.getBlob(cursor.getColumnIndex("oapVersionInfo"));
					if (byteData != null) {
						ProtocolVersion versionInfo = (ProtocolVersion) MfpUtils.deserialize(byteData);
						info.setAlias(String.valueOf(versionInfo.port.ssl));
						info.setVendor(String.valueOf(versionInfo.port.nonSsl));
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		db.close();
		return info;
	}
	/**
	 * Returns the portNo of the first entry with isEnabled set, scanning in list order. For
	 * entries (9100 disabled, 515 enabled, 631 enabled) it returns 515; it returns 0 for a null
	 * list, an empty list, or no enabled entry.
	 */
	private int findEnabledPortNo(ArrayList<OapRawPortInfo> tmpList) {
		if (tmpList != null) {
			for(int i = 0; i < tmpList.size(); i++) {
				OapRawPortInfo info = tmpList.get(i);
				if (info.isEnabled) {
					return  info.portNo;
				}
			}
		}
		return 0;
	}

	/**
	 * Returns every row as a PrinterInfo2, favorites first and then the newest modifyDate first.
	 * Only the listed scalar columns are read, so the BLOB columns and login fields are never
	 * loaded here.
	 */
	public ArrayList<PrinterInfo2> getAll() {
		ArrayList<PrinterInfo2> infoList = new ArrayList<PrinterInfo2>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sortOrder = "favoriteFlg DESC, modifyDate DESC";

		String colName = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
				"_id", "sysObjectID", "ipAddress",
				"hostName", "displayName", "deviceName",
				"locate", "community", "selectedFlg",
				"favoriteFlg", "netStatus", "printerError",
				"supportedFiles", "modifyDate", "modifyType",
				"wireless_ssid", "wireless_password", "macAddress",
				"wireless_auth_algorithm", "wireless_pre_ssid");

		String sql = String.format("SELECT %s FROM %s ORDER BY " + sortOrder,
				colName, "RegisteredMfp");
		Cursor cursor = db.rawQuery(sql, null);
		try {
			// An empty table leaves moveToFirst false and the list empty.
			if (cursor.moveToFirst()) {
				PrinterInfo2 info;
				do {
					info = new PrinterInfo2();
					info.setIndex(cursor.getInt(cursor.getColumnIndex("_id")));
					info.setDomain(cursor.getString(cursor.getColumnIndex("sysObjectID")));
					info.setAddress(cursor.getString(cursor.getColumnIndex("ipAddress")));
					info.setLocation(cursor.getString(cursor.getColumnIndex("hostName")));
					info.setMac(cursor.getString(cursor.getColumnIndex("displayName")));
					info.setGroup(cursor.getString(cursor.getColumnIndex("deviceName")));
					info.setSerial(cursor.getString(cursor.getColumnIndex("locate")));
					info.setComment(cursor.getString(cursor.getColumnIndex("community")));
					info.setCopies(cursor.getInt(cursor.getColumnIndex("selectedFlg")));
					info.setSides(cursor.getInt(cursor.getColumnIndex("favoriteFlg")));
					info.setTimeout(cursor.getInt(cursor.getColumnIndex("netStatus")));
					info.setDescription(cursor.getString(cursor.getColumnIndex("printerError")));
					info.setFeatures(cursor.getString(cursor.getColumnIndex("supportedFiles")));
					info.setTimestamp(cursor.getLong(cursor.getColumnIndex("modifyDate")));
					info.setPriority(cursor.getInt(cursor.getColumnIndex("modifyType")));

					info.setDriver(cursor.getString(cursor.getColumnIndex("wireless_ssid")));
					info.setUri(jp.co.dalvolor.sdk.util.b.b(
							context,cursor.getString(cursor.getColumnIndex("wireless_password"))));
					info.setExtra(cursor.getString(cursor.getColumnIndex("macAddress")));
					info.setRetries(cursor.getInt(cursor.getColumnIndex("wireless_auth_algorithm")));
					info.setDisplayName(cursor.getString(cursor.getColumnIndex("wireless_pre_ssid")));

					infoList.add(info);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// Any exception while mapping rows returns the rows collected so far; finally still
			// closes the cursor and database.
			return infoList;
		} finally {
			cursor.close();
			db.close();
		}
		return infoList;
	}

	/**
	 * Reports whether any row has modifyType 0, scanning in the same order as getAll.
	 */
	public boolean hasIncompleteData() {
		boolean isExistIncompleteData = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sortOrder = "favoriteFlg DESC, modifyDate DESC";

		String colName = String.format("%s",
				"modifyType");

		String sql = String.format("SELECT %s FROM %s ORDER BY " + sortOrder,
								   colName, "RegisteredMfp");
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int info;
					do {
						info = cursor.getInt(cursor.getColumnIndex("modifyType"));
						if (info == 0) {
							isExistIncompleteData = true;
							// Moving to the last row makes the following moveToNext return false,
							// ending the loop at the first match. With modifyType values 1, 0, 1,
							// the second row sets the flag and the third is never read.
							cursor.moveToLast();
						}
					} while (cursor.moveToNext());
				}
			} catch (Exception e) {
				Log.e(TAG, "isExistIncompleteData > " + e.getClass().getSimpleName() + " : " + e.getMessage() );
			} finally {
				cursor.close();
				db.close();
			}
		}
		return isExistIncompleteData;
	}

	/**
	 * True only when a row with this _id exists and its modifyType is 0; an unknown id or a logged
	 * exception gives false.
	 */
	public boolean isIncompleteById(int index) {
		boolean isExistIncompleteData = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String colName = String.format("%s",
				"modifyType");

		String sql = String.format("SELECT %s FROM %s WHERE %s = %d",
				colName, "RegisteredMfp", "_id", index);
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int info;
					info = cursor.getInt(cursor.getColumnIndex("modifyType"));
					if (info == 0) {
						isExistIncompleteData = true;
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "isExistIncompleteData > " + e.getClass().getSimpleName() + " : " + e.getMessage() );
			} finally {
				cursor.close();
				db.close();
			}
		}
		return isExistIncompleteData;
	}

	/**
	 * Writes only the six columns from toUpdateValues for each printer, matched by getIndex, so
	 * credentials, BLOBs and wireless fields stay as stored. An index with no row updates nothing.
	 */
	public void updateAll(List<PrinterInfo2> list) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		try {
			for (int i = 0; i < list.size(); i++) {
				PrinterInfo2 printer = list.get(i);
				ContentValues values = toUpdateValues(printer);
				db.update("RegisteredMfp", values, "_id" + " = " + printer.getIndex(), null);
			}
		} finally {
			db.close();
		}
	}

	/**
	 * Stores a full row built from all three objects; data, loginInfo and info are each
	 * dereferenced, so none can be null. Returns SQLiteDatabase.insert's row id, which is -1 when
	 * the insert fails.
	 */
	public long insert(PrinterInfo2 data,  DeviceSession loginInfo, MfpInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long result;
		try {
			ContentValues values = toContentValues(data, loginInfo, info);
			result = db.insert("RegisteredMfp", null, values);
		} finally {
			db.close();
		}
		return result;
	}

	/**
	 * Overwrites every data column of the row whose _id equals data.getIndex() with the values
	 * from toContentValues.
	 */
	public void update(PrinterInfo2 data, DeviceSession loginInfo, MfpInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = toContentValues(data, loginInfo, info);
			db.update("RegisteredMfp", values, "_id" + " = " + data.getIndex(), null);
		} finally {
			db.close();
		}
	}

	/**
	 * Deletes the row with this _id; an unknown id deletes nothing.
	 */
	public void deleteById(int index) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.delete("RegisteredMfp", "_id" + " = " + index, null);
		} finally {
			db.close();
		}
	}

	/**
	 * Copies srcDbName's file to destDbName in the same directory, using the context argument
	 * rather than the field. Returns true whenever no IOException is thrown.
	 */
	public boolean copyDatabase(Context context, String srcDbName, String destDbName) throws IOException {
		String path = context.getDatabasePath(srcDbName).getPath();

		// Keeps everything through the last slash. For ".../databases/RegisteredMfp.db" and
		// destination "RegisteredMfpBk.db", the copy is written to
		// ".../databases/RegisteredMfpBk.db".
		String dbDir = path.substring(0, path.lastIndexOf("/") + 1);

		String copyFileName = dbDir + destDbName;

		FileChannel srcChannel = new FileInputStream(path).getChannel();
		FileChannel destChannel = new FileOutputStream(copyFileName).getChannel();

		// transferTo copies bytes from offset 0 up to the source size in one call.
		srcChannel.transferTo(0, srcChannel.size(), destChannel);

		srcChannel.close();
		destChannel.close();
		return true;
	}

	/**
	 * Returns false when no context was given; otherwise replaces any earlier backup with a fresh
	 * copy of the live file.
	 */
	public boolean backupDatabase() throws IOException {
		if (context == null) {
			return false;
		}
		// The previous backup is deleted first, so the copy always starts from an empty
		// destination.
		context.deleteDatabase("RegisteredMfpBk.db");
		return copyDatabase(context, "RegisteredMfp.db", "RegisteredMfpBk.db");
	}

	/**
	 * Replaces the live database with the backup copy and then removes the backup. Returns false
	 * when there is no context.
	 */
	public boolean restoreDatabase() throws IOException {
		if (context == null) {
			return false;
		}
		// The live file is removed before copying; if the copy then throws, the exception
		// propagates before the backup is deleted, so the backup file remains.
		context.deleteDatabase("RegisteredMfp.db");

		boolean result = copyDatabase(context, "RegisteredMfpBk.db", "RegisteredMfp.db");

		context.deleteDatabase("RegisteredMfpBk.db");
		return result;
	}

	// Clears the selection flag on every row, then stores the given printer's flag
	public void setSelected(PrinterInfo2 info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
            ContentValues values = new ContentValues();
			values.put("selectedFlg", 0);
			// Clearing every 1 first means that, after this call, no row except the given one can
			// have selectedFlg 1, so the getSelected queries find at most that row. The stored
			// value comes from getCopies, the getter toContentValues also maps to selectedFlg.
			db.update("RegisteredMfp", values, "selectedFlg" + " = 1", null);
			values.clear();
			values.put("selectedFlg", info.getCopies());
			db.update("RegisteredMfp", values, "_id" + " = " + info.getIndex(), null);
		} finally {
			db.close();
		}
	}

	/**
	 * Stores getSides into favoriteFlg for the row with this _id, which moves it in the
	 * favorites-first ordering of getAll.
	 */
	public void setFavorite(PrinterInfo2 info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
            ContentValues values = new ContentValues();
			values.put("favoriteFlg", info.getSides());
			db.update("RegisteredMfp", values, "_id" + " = " + info.getIndex(), null);
		} finally {
			db.close();
		}
	}

	/**
	 * Stores getFeatures into supportedFiles for the row with this _id, leaving every other column
	 * unchanged.
	 */
	public void updateSupportedFiles(PrinterInfo2 info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
            ContentValues values = new ContentValues();
			values.put("supportedFiles", info.getFeatures());
			db.update("RegisteredMfp", values, "_id" + " = " + info.getIndex(), null);
		} finally {
			db.close();
		}
	}

	/**
	 * Builds a DeviceSession from the login columns of the row with this _id, or returns null when
	 * no such row exists. The setters mirror the getters toContentValues read from loginInfo, for
	 * example loginMode through setRetryCount and useEncryptWord through setPort.
	 */
	public DeviceSession getLoginInfo(int index) {
		DeviceSession userInfo = null;
		String colName = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
				"loginMode",
				"userId", "userPassword",
				"groupId", "groupPassword",
				"extServerName", "extServerFlg",
				"extServerNo", "useEncryptWord",
				"encryptWord", "customizedLoginInfo",
				"ActiveTagAuthInfo");
		String sql = String.format("SELECT %s FROM %s WHERE %s = %d",
				colName, "RegisteredMfp", "_id", index);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					userInfo = new DeviceSession();
					userInfo.setRetryCount(cursor.getInt(cursor.getColumnIndex("loginMode")));
					userInfo.setUserName(cursor.getString(cursor.getColumnIndex("userId")));
					// userPassword, groupPassword and encryptWord were each written through b.a
					// and are each read back through b.b.
					userInfo.setPassword(jp.co.dalvolor.sdk.util.b.b(context,
							cursor.getString(cursor.getColumnIndex("userPassword"))));
					userInfo.setHost(cursor.getString(cursor.getColumnIndex("groupId")));
					userInfo.setPath(jp.co.dalvolor.sdk.util.b.b(context,
							cursor.getString(cursor.getColumnIndex("groupPassword"))));
					userInfo.setAccessToken(cursor.getString(cursor.getColumnIndex("extServerName")));
					userInfo.setTimeoutSeconds(cursor.getInt(cursor.getColumnIndex("extServerFlg")));
					userInfo.setJobId(cursor.getInt(cursor.getColumnIndex("extServerNo")));
					userInfo.setPort(cursor.getInt(cursor.getColumnIndex("useEncryptWord")));
					userInfo.setDeviceName(jp.co.dalvolor.sdk.util.b.b(context,
							cursor.getString(cursor.getColumnIndex("encryptWord"))));
					// The BLOB goes through b.b first and is then deserialized, the reverse of
					// toContentValues, which serializes before calling b.a.
					userInfo.setLoginInfo((CustomizedLoginInfo) MfpUtils.deserialize(
							jp.co.dalvolor.sdk.util.b.b(context,
									cursor.getBlob(cursor.getColumnIndex("customizedLoginInfo")))));
					userInfo.setLanguage(cursor.getString(cursor.getColumnIndex("ActiveTagAuthInfo")));
				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		db.close();
		return userInfo;
	}

	/**
	 * Rebuilds the SDK's MfpInfo for the selected row, or returns null when no row has selectedFlg
	 * 1. The unchecked suppression covers the raw ArrayList casts of the deserialized lists.
	 */
	@SuppressWarnings("unchecked")
	public MfpInfo getSelectedMfpInfo() {
		MfpInfo mfp = null;

		String colName = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s",
				"ipAddress",
				"hostName",
				"deviceName", "modelName",
				"color", "userId",
				"userPassword", "groupId",
				"groupPassword", "extServerFlg",
				"extServerName", "extServerIndex",
				"customizedLoginInfo", "oapVersionInfo",
				"tcpVersionInfo", "oapExtVersionInfo",
				"rawPortList", "auth_dev_mode",
				"authMode", "productid",
				"encryptWord");
		String sql = String.format("SELECT %s FROM %s WHERE %s = 1",
				colName, "RegisteredMfp", "selectedFlg");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					mfp = new MfpInfo();
					byte[] byteData;
					mfp.ipAddr = cursor.getString(cursor.getColumnIndex("ipAddress"));
					mfp.hostName = cursor.getString(cursor.getColumnIndex("hostName"));
					mfp.productName = cursor.getString(cursor.getColumnIndex("deviceName"));
					mfp.modelName = cursor.getString(cursor.getColumnIndex("modelName"));
					byteData = cursor.getBlob(cursor.getColumnIndex("color"));
					// Each BLOB field is deserialized directly from its column, with no b.b step,
					// matching toContentValues, which serializes those objects without b.a.
					mfp.color = (Color) MfpUtils.deserialize(byteData);
					mfp.userId = cursor.getString(cursor.getColumnIndex("userId"));
					String pass = cursor.getString(cursor.getColumnIndex("userPassword"));
					if (pass != null) {
						// Unlike getLoginInfo, the stored password strings are Base64-decoded into
						// raw bytes here and not passed through b.b. A null column leaves the byte
						// field unset.
						mfp.encryptPass = Base64.decode(pass, Base64.DEFAULT);
					}
					mfp.accountId = cursor.getString(cursor.getColumnIndex("groupId"));
					pass = cursor.getString(cursor.getColumnIndex("groupPassword"));
					if (pass != null) {
						mfp.accountEncryptPass = Base64.decode(pass, Base64.DEFAULT);
					}
					mfp.extServer = cursor.getInt(cursor.getColumnIndex("extServerFlg"));
					mfp.extServerName = cursor.getString(cursor.getColumnIndex("extServerName"));
					mfp.extServerIndex = cursor.getInt(cursor.getColumnIndex("extServerIndex"));
					mfp.customizedLogin = (CustomizedLoginInfo) MfpUtils.deserialize(
							jp.co.dalvolor.sdk.util.b.b(context,
									cursor.getBlob(cursor.getColumnIndex("customizedLoginInfo"))));
					byteData = cursor.getBlob(cursor.getColumnIndex("oapVersionInfo"));
					mfp.oap = (ProtocolVersion) MfpUtils.deserialize(byteData);
					byteData = cursor.getBlob(cursor.getColumnIndex("tcpVersionInfo"));
					mfp.tcp = (ProtocolVersion) MfpUtils.deserialize(byteData);
					byteData = cursor.getBlob(cursor.getColumnIndex("oapExtVersionInfo"));
					mfp.oapExt = (ArrayList) MfpUtils.deserialize(byteData);
					byteData = cursor.getBlob(cursor.getColumnIndex("rawPortList"));
					mfp.rawPortList = (ArrayList) MfpUtils.deserialize(byteData);
					mfp.authDevMode = cursor.getInt(cursor.getColumnIndex("auth_dev_mode"));
					mfp.productId = cursor.getString(cursor.getColumnIndex("productid"));
					mfp.authType = cursor.getInt(cursor.getColumnIndex("authMode"));
					// Auth types 0 and 5 without a stored user fall back to the public user
					if ((mfp.authType == 0 || mfp.authType == 5)) {
						if (mfp.userId == null) {
							mfp.userId = "Public";
							mfp.pass = "";
						}
					}
					// Stored as read from the column, so it is not passed through b.b as it is in
					// getLoginInfo.
					mfp.encryptionWord = cursor.getString(cursor.getColumnIndex("encryptWord"));

				}
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		db.close();
		return mfp;
	}

	/**
	 * Returns the displayName of the first row with selectedFlg 1, or null when none is selected
	 * or the query throws.
	 */
	public String getSelectedDisplayName() {
		String name = null;
		String sql = String.format("SELECT %s FROM %s WHERE %s = 1",
				"displayName", "RegisteredMfp", "selectedFlg");
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					name = cursor.getString(cursor.getColumnIndex("displayName"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		db.close();

		return name;
	}

    /**
     * Maps all data columns except _id from the three objects. Each getter-to-column pair here
     * must match the setters used by the readers, or values would come back in different fields.
     * Text and BLOB credentials pass through b.a before storage.
     */
    private ContentValues toContentValues(PrinterInfo2 data,
                                                                      DeviceSession loginInfo, MfpInfo info) {
        ContentValues cv = new ContentValues();

        cv.put("sysObjectID", data.getDomain());
        cv.put("ipAddress", data.getAddress());
        cv.put("displayName", data.getMac());
        cv.put("deviceName", data.getGroup());
        cv.put("modelName", info.modelName);
        cv.put("locate", data.getSerial());
        cv.put("community", data.getComment());
        cv.put("productid", info.productId);
        cv.put("authMode", info.authType);
        cv.put("loginMode", loginInfo.getRetryCount());
        cv.put("userId", loginInfo.getUserName());
        cv.put("userPassword", jp.co.dalvolor.sdk.util.b.a(context, loginInfo.getPassword()));
        cv.put("groupId", loginInfo.getHost());
        cv.put("groupPassword", jp.co.dalvolor.sdk.util.b.a(context, loginInfo.getPath()));
        cv.put("extServerFlg", info.extServer);
        cv.put("extServerName", info.extServerName);
        cv.put("extServerNo", loginInfo.getJobId());
        cv.put("extServerIndex", info.extServerIndex);
        // The customized login object is serialized first and the bytes are then passed through
        // b.a; getLoginInfo and getSelectedMfpInfo undo this in the reverse order.
        cv.put("customizedLoginInfo", jp.co.dalvolor.sdk.util.b.a(context, MfpUtils.serialize(info.customizedLogin)));
        cv.put("ActiveTagAuthInfo", loginInfo.getLanguage());
        cv.put("selectedFlg", data.getCopies());
        cv.put("favoriteFlg", data.getSides());
        cv.put("netStatus", data.getTimeout());
        cv.put("printerError", data.getDescription());
        cv.put("color", MfpUtils.serialize(info.color));
        cv.put("oapVersionInfo", MfpUtils.serialize(info.oap));
        cv.put("oapExtVersionInfo", MfpUtils.serialize((Object) info.oapExt));
        cv.put("tcpVersionInfo", MfpUtils.serialize(info.tcp));
        cv.put("rawPortList", MfpUtils.serialize((Object) info.rawPortList));
        cv.put("auth_dev_mode", info.authDevMode);
        cv.put("useEncryptWord", loginInfo.getPort());
        cv.put("encryptWord", jp.co.dalvolor.sdk.util.b.a(context, loginInfo.getDeviceName()));
        cv.put("supportedFiles", data.getFeatures());
		cv.put("modifyDate", data.getTimestamp());
		cv.put("modifyType", data.getPriority());
		cv.put("wireless_ssid", data.getDriver());
		cv.put("wireless_password", jp.co.dalvolor.sdk.util.b.a(context, data.getUri()));
		cv.put("hostName", data.getLocation());
		cv.put("macAddress", data.getExtra());
		cv.put("wireless_auth_algorithm", data.getRetries());
		cv.put("wireless_pre_ssid", data.getDisplayName());

        return cv;
    }

	/**
	 * Holds the six columns updateAll may change: locate, community, selectedFlg, favoriteFlg,
	 * netStatus and printerError.
	 */
	private ContentValues toUpdateValues(PrinterInfo2 data) {
		ContentValues cv = new ContentValues();

		cv.put("locate", data.getSerial());
		cv.put("community", data.getComment());
		cv.put("selectedFlg", data.getCopies());
		cv.put("favoriteFlg", data.getSides());
		cv.put("netStatus", data.getTimeout());
		cv.put("printerError", data.getDescription());
		return cv;
	}
	
	/**
	 * Delegates unchanged to MfpUtils.serialize, the same encoding this class uses for its BLOB
	 * columns.
	 */
	public byte[] serialize(Object obj) {
		return MfpUtils.serialize(obj);
	}

	/**
	 * Counts rows that have a wireless_ssid (read as getDriver) but no wireless_pre_ssid (read as
	 * getDisplayName), using getAll.
	 */
	public int countWithoutPreSsid() {

		List<PrinterInfo2> list = new ArrayList<>();
		list = getAll();


		int count = 0;
		String driver, preSsid;
		for (PrinterInfo2 item : list) {
			driver = item.getDriver();
			preSsid = item.getDisplayName();
			// TextUtils.isEmpty treats null and "" alike. A row with driver "net" and preSsid null
			// counts; a row with a null driver never counts, whatever its preSsid.
			if (!TextUtils.isEmpty(driver)) {
				if (TextUtils.isEmpty(preSsid)) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Counts rows whose wireless_pre_ssid is neither null nor empty, whatever their wireless_ssid.
	 */
	public int countWithPreSsid() {

		List<PrinterInfo2> list;
		list = getAll();

		int count = 0;
		String preSsid;
		for (PrinterInfo2 item : list) {
			preSsid = item.getDisplayName();
			if (!TextUtils.isEmpty(preSsid)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Linear search over getAll, so among duplicate addresses the first in favorites-then-newest
	 * order wins. A null or empty address returns null without touching the database, and an
	 * address with no match also returns null.
	 */
	public PrinterInfo2 findByIpAddress(String ipAddress) {
		PrinterInfo2 info = null;
		if (!TextUtils.isEmpty(ipAddress)) {
			List<PrinterInfo2> printers = getAll();
			if (printers != null) {
				for (PrinterInfo2 i : printers) {
					if (ipAddress.equals(i.getAddress())) {
						info = i;
						break;
					}
				}
			}
		}
		return info;
	}

	/**
	 * Writes only wireless_pre_ssid for the row with this _id and returns the affected row count:
	 * 1 on a match and 0 for an unknown id.
	 */
	public int updatePreSsid(PrinterInfo2 info) {
		int number = 0;
		String preSSID = info.getDisplayName();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("wireless_pre_ssid", preSSID);
			number = db.update("RegisteredMfp", values, "_id" + " = " + info.getIndex(), null);
		} finally {
			db.close();
		}
		return number;
	}
}
