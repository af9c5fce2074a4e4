/*
 * Copies printer entries from the older storage into the registered-device table as a background
 * task, and seeds one print favorite and one scan favorite for each new row. onPreExecute marks
 * the shared status as upgrading. runUpgrade loads printers from PrinterDatabaseHelper and copies
 * retry count, offsets and zoom from TempDatabaseHelper rows with the same IP address. It then
 * inserts each printer and, when the row id is positive, writes the favorites keyed by that id.
 * onPostExecute broadcasts ACTION_DB_UPGRADE_END and sets the status to STATUS_PENDING, the value
 * that DatabaseUpgradeHelper's incomplete-data check waits for.
 */
package eu.sellalin.ineoprint.ui.c.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteDatabaseHelper;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteManager;
import eu.sellalin.ineoprint.ui.common.setting.favorite.PrintScanFavoriteDetailData;
import eu.sellalin.ineoprint.ui.common.setting.favorite.PrintScanFavoriteDetailListData;
import eu.sellalin.ineoprint.ui.printer.PrinterBean;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.common.CustomizedLoginInfo;
import jp.co.dalvolor.sdk.common.ScreenInfo;

public class DatabaseUpgradeTask extends PSMAsyncTask {
	private static String TAG = DatabaseUpgradeTask.class.getName();
	/**
	 * Created on the first insertMfpRecord call, with its schema upgraded once, then reused for
	 * every later record in the same run.
	 */
	private RegisteredMfpDao mfpDatabase = null;
	private Context context = null;

    /**
     * The parameters are cast to Integer[] to match runUpgrade's signature; runUpgrade never reads
     * them.
     */
    @Override
    protected Object doInBackground(Object[] voids) {
        return runUpgrade((Integer[]) voids);
    }

    /**
     * runUpgrade returns null, so this cast is of null and finishUpgrade receives null.
     */
    @Override
    protected void onPostExecute(Object aVoid) {
        finishUpgrade((Void) aVoid);
    }

    /**
     * A null context is only logged; it is still stored and used by every later step.
     */
    public DatabaseUpgradeTask(Context context) {
		if (context == null){
			Log.e(TAG, "DBUpgradeAsyncTask > illegal argument.");
		}
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		// While the status is STATUS_UPGRADING, DatabaseUpgradeHelper's pending-only check returns
		// false, so no incomplete-data check runs during the migration.
		DatabaseUpgradeHelper.setUpgradeStatus(context, DatabaseUpgradeHelper.STATUS_UPGRADING);
	}

	/**
	 * The first source supplies the rows to insert, and the second source only adds tuning values
	 * to them. Each inserted row then gets its favorites.
	 */
	protected Void runUpgrade(Integer... ints) {
        PrinterBean[] beans = new PrinterDatabaseHelper(context).loadPrinters();
        int count = 0;
        if (beans != null) {
            count = beans.length;
        }

        // A null result counts as zero rows, which skips the merge loop and leaves the first
        // source's values unchanged.
        PrinterBean[] oldBeans = new TempDatabaseHelper(context).loadPrinters();
        int oldCount = oldBeans == null ? 0 : oldBeans.length;

        // Matching uses the exact IP string, the first match wins because of the break, and a
        // printer with an empty IP keeps its own values. Example: a printer at IP X picks up retry
        // count, offsets and zoom from the first older row also at X.
        for (int i = 0; i < count; i++){
            String ipAddress = beans[i].getIpAddress();
            if (!TextUtils.isEmpty(ipAddress)){
                for (int j = 0; j < oldCount; j++){
                    if (ipAddress.equals(oldBeans[j].getIpAddress())){
                        beans[i].setRetryCount(oldBeans[j].getRetryCount());
                        beans[i].setXOffset(oldBeans[j].getXOffset());
                        beans[i].setYOffset(oldBeans[j].getYOffset());
                        beans[i].setZoom(oldBeans[j].getZoom());
                        break;
                    }
                }
            }
        }

        // db.insert returns -1 on failure, and insertMfpRecord returns 0 when it throws, so
        // favorites are written only for rows that were actually inserted.
        if (count > 0) {
            for (PrinterBean aBean : beans) {
                if (aBean != null) {
                    long rowId = insertMfpRecord(aBean);
                    if (0 < rowId) {
                        saveScanFavorites(aBean, rowId);
                        savePrintFavorites(aBean, rowId);
                    }
                } else {
                    Log.w(TAG, "doInBackground > bean is null");
                }
            }
        }

		return null;
	}

	protected void finishUpgrade(Void aVoid) {
		// The base class's post-execute step runs first, then the broadcast, then the status
		// write.
		super.onPostExecute(aVoid);

		if (context != null) {
			Intent intent = new Intent("ACTION_DB_UPGRADE_END");
			context.sendBroadcast(intent);
		}

		// Ends at STATUS_PENDING, the only value for which isIncompleteMfpDatabase2 goes on to
		// check Wi‑Fi and the table.
		DatabaseUpgradeHelper.setUpgradeStatus(context, DatabaseUpgradeHelper.STATUS_PENDING);
	}

	/**
	 * Insert settings to Database.
	 *
	 * @param mJob printer settings to migrate
	 */
	private long insertMfpRecord(PrinterBean mJob) {
		// Holds the row id from SQLiteDatabase.insert: -1 if the insert reports failure, or 0 when
		// mJob is null or the insert throws.
		long result = 0;

        if (mJob != null) {
            if (null == mfpDatabase) {
                mfpDatabase = new RegisteredMfpDao(context);
                mfpDatabase.upgradeSchema();
            }

            // Construct record to insert
            ContentValues values = new ContentValues();
            // The columns are filled from the bean's getters exactly as written. productid repeats
            // sysObjectId, and selectedFlg, favoriteFlg, netStatus and modifyDate come from
            // priority, print range, sides and share name.
            values.put("sysObjectID", mJob.getSysObjectId());
            values.put("productid", mJob.getSysObjectId());
            values.put("ipAddress", mJob.getIpAddress());
            values.put("deviceName", mJob.getPrinterName());
            values.put("locate", mJob.getLocate());
            values.put("community", "public");
            values.put("selectedFlg", mJob.getPriority()); //set selectedFlg
            values.put("favoriteFlg", mJob.getPrintRange()); // set favoriteFlg
            values.put("netStatus", mJob.getSides()); // set netstatus
            // Long.valueOf throws NumberFormatException for a non-numeric share name. This is
            // outside the try below, so the exception leaves runUpgrade.
            values.put("modifyDate", Long.valueOf(mJob.getShareName())); // set modifyDate
            values.put("modifyType", 0);

            // isSecure is compared with the string "true"; any other value, including null, takes
            // the else branch with loginMode 0.
            if ("true".equals(mJob.isSecure())) {
                // The timeout value picks the login branch: "2", "1" or "0". Any other value puts
                // no loginMode or extServerIndex.
                String login = mJob.getTimeout(); // set loginmode
                // "2" starts with loginMode 3 and extServerIndex -1. retries "0" replaces this
                // with loginMode 1 and the fixed public user. Any other retries value stores a
                // serialized customized login info built from the bean.
                if ("2".equals(login)) {
                    values.put("loginMode", 3);
                    values.put("extServerIndex", -1);
                    if ("0".equals(mJob.getRetries())) {
                        values.put("loginMode", 1);
                        values.put("userId", "public");
                        values.put("userPassword", "");
                        values.put("extServerFlg", 0);
                    } else {
                        CustomizedLoginInfo loginInfo = buildLoginInfo(mJob);
                        // The DAO serializes the login info to bytes, and b.a turns those bytes
                        // into the stored byte array.
                        byte[] hoge = mfpDatabase.serialize(loginInfo);
                        byte[] blob = jp.co.dalvolor.sdk.util.b.a(context, hoge);

                        // upgrade customized login info.
                        values.put("customizedLoginInfo", blob);
                    }
                } else if ( "1".equals(login)) {
                    // With retries "0" the row gets the public user. With "1" the userId comes
                    // from getPassword, the password column from b.a applied to getDomain, and the
                    // external server number and index from getCopies. Integer.valueOf throws for
                    // non-numeric copies.
                    String retries = mJob.getRetries();
                    if ("0".equals(retries)) {
                        values.put("loginMode", 1);
                        values.put("userId", "public");
                        values.put("userPassword", "");
                        values.put("extServerFlg", 0);
                    } else if ("1".equals(retries)) { //external server authentication
                        values.put("loginMode", 1);
                        values.put("userId", mJob.getPassword());
                        String blob = jp.co.dalvolor.sdk.util.b.a(context, mJob.getDomain());
                        values.put("userPassword", blob);
                        values.put("extServerFlg", 1);
                        values.put("extServerNo", Integer.valueOf(mJob.getCopies()));
                        values.put("extServerIndex", Integer.valueOf(mJob.getCopies()));
                    }

                    // This runs after the retries check and overrides loginMode to 2. Example:
                    // retries "1" with page count 1 ends with loginMode 2, while the earlier
                    // userId and userPassword stay in the record.
                    if (1 == mJob.getPageCount()) {
                        values.put("loginMode", 2);
                        values.put("groupId", mJob.getServerUri());
                        String blob = jp.co.dalvolor.sdk.util.b.a(context, mJob.getQueueName());
                        values.put("groupPassword", blob);
                        values.put("extServerFlg", 1);
                        values.put("extServerNo", Integer.valueOf(mJob.getCopies()));
                        values.put("extServerIndex", Integer.valueOf(mJob.getCopies()));
                    }
                } else if ("0".equals(login)) {
                    String str = mJob.getRetries();
                    if ("0".equals(str)) {
                        values.put("loginMode", 1);
                        values.put("userId", "public");
                        values.put("userPassword", "");
                        values.put("extServerFlg", 0);
                    } else if ("1".equals(str)) { //Authentication for MFP
                        values.put("loginMode", 1);
                        values.put("userId", mJob.getPassword());
                        String blob = jp.co.dalvolor.sdk.util.b.a(context, mJob.getDomain());
                        values.put("userPassword", blob);
                        values.put("extServerFlg", 0);
                    }

                    // Same group override as in the "1" branch, but extServerFlg stays 0 and no
                    // server number is set.
                    if (1 == mJob.getPageCount()) {
                        values.put("loginMode", 2);
                        values.put("groupId", mJob.getServerUri());
                        String blob = jp.co.dalvolor.sdk.util.b.a(context, mJob.getQueueName());
                        values.put("groupPassword", blob);
                        values.put("extServerFlg", 0);
                    }

                    // Set after both checks, so this branch always ends with extServerIndex -1,
                    // whatever retries holds.
                    values.put("extServerIndex", -1);
                }
            } else {
                values.put("loginMode", 0);
                values.put("extServerFlg", 0);
                values.put("extServerIndex", -1);
            }

            // Only scale values 1 and 0 set useEncryptWord; any other value leaves the column out
            // of the insert.
            if (1 == mJob.getScale()) {
                values.put("useEncryptWord", 1);
            } else if ( 0 == mJob.getScale()) {
                values.put("useEncryptWord", 0);
            }
            String ps = mJob.getOwner();
            // encryptWord is stored only for a non-null owner, as the result of b.a applied to it.
            if (null != ps) {
                values.put("encryptWord", jp.co.dalvolor.sdk.util.b.a(context, ps));
            }

            // Insert record
            SQLiteDatabase db = mfpDatabase.dbHelper.getWritableDatabase();
            try {
                result = db.insert("RegisteredMfp", null, values);
            } catch (Exception ex) {
                Log.e(TAG, "insertSelectMfpDatabase > " + ex.getClass().getSimpleName() + " : " + ex.getMessage());
            } finally {
                db.close();
            }
        }

		return result;
	}

	private void saveScanFavorites(PrinterBean bean, long id) {
		// Type 1 is passed both here and to FavoriteDatabaseHelper below, so the default favorite
		// and the new entry belong to the same scan list for this row id.
		FavoriteManager.ensureDefaultFavorite(context, (int) id, 1);

		ArrayList<PrintScanFavoriteDetailData> list = new ArrayList<>();

		// Only x offsets 0 and 1 add a key-5 entry; other values leave color out of the favorite.
		if (0 == bean.getXOffset()) {
			list.add(new PrintScanFavoriteDetailData(5, "FULL_COLOR"));
		} else if (1 == bean.getXOffset()) {
			list.add(new PrintScanFavoriteDetailData(5, "GRAYSCALE"));
		}

		switch (bean.getYOffset()) {
			case 0: {
				list.add(new PrintScanFavoriteDetailData(4, "200dpi"));
			} break;
			case 2: {
				list.add(new PrintScanFavoriteDetailData(4, "400dpi"));
			} break;
			case 3: {
				list.add(new PrintScanFavoriteDetailData(4, "600dpi"));
			} break;
			// default is placed on case 1, so any unlisted y offset gives "300dpi". Example: y
			// offset 7 adds (4, "300dpi").
			default:
			case 1: {
				list.add(new PrintScanFavoriteDetailData(4, "300dpi"));
			} break;
		}


		switch (bean.getZoom()) {
			case 1: {
				list.add(new PrintScanFavoriteDetailData(10, "FEEDER_SIMPLEX"));
			} break;
			case 2: {
				list.add(new PrintScanFavoriteDetailData(10, "FEEDER_DUPLEX"));
			} break;
			// Zoom 0 and any unlisted value both give PLATEN; only 1 and 2 pick a feeder mode.
			case 0:
			default: {
				list.add(new PrintScanFavoriteDetailData(10, "PLATEN"));
			} break;
		}

		FavoriteDatabaseHelper fdh = new FavoriteDatabaseHelper(context, (int)id, 1);
		PrintScanFavoriteDetailListData data = new PrintScanFavoriteDetailListData(list);
		// The favorite name is the localized message with the row id appended, so row 12 gets the
		// message followed by "12".
		fdh.insertFavorite(context.getString(R.string.print_scan_favorite_save_as_default_message) + id,
							 true, true, true, data);
	}

	private void savePrintFavorites(PrinterBean job, long id) {
		// Type 0 marks the print list. Keys 31, 3, 4, 10, 6, 9, 28, 113, 114, 2, 111 and 112 are
		// added for every bean. Keys 44, 32, 33, 35 and 7 are added only for their listed string
		// codes.
		FavoriteManager.ensureDefaultFavorite(context, (int) id, 0);

		ArrayList<PrintScanFavoriteDetailData> list = new ArrayList<>();
		if ("true".equals(job.getDuplex())) { // duplex
			list.add(new PrintScanFavoriteDetailData(31, "DUPLEX"));
		} else {
			list.add(new PrintScanFavoriteDetailData(31, "SIMPLEX"));
		}

		if ("true".equals(job.getQty())) {
			list.add(new PrintScanFavoriteDetailData(3, "true"));
		} else {
			list.add(new PrintScanFavoriteDetailData(3, "false"));
		}
        // The quantity number is added as returned, with no check.
        list.add(new PrintScanFavoriteDetailData(4, job.getQtyNum()));

        if ("true".equals(job.getPunch())) {
            list.add(new PrintScanFavoriteDetailData(10, "ON"));
        } else {
            list.add(new PrintScanFavoriteDetailData(10, "OFF"));
        }

        if ("true".equals(job.getCollate())) {
            list.add(new PrintScanFavoriteDetailData(6, "ON"));
        } else {
            list.add(new PrintScanFavoriteDetailData(6, "OFF"));
        }

        // Key 9 is filled from getColor and key 28 from getStaple, exactly as written here.
        if ("true".equals(job.getColor())) {
            list.add(new PrintScanFavoriteDetailData(9, "LEFT_CORNER"));
        } else {
            list.add(new PrintScanFavoriteDetailData(9, "OFF"));
        }

        if ("true".equals(job.getStaple())) { // grayscale
            list.add(new PrintScanFavoriteDetailData(28, "GRAYSCALE"));
        } else {
            list.add(new PrintScanFavoriteDetailData(28, "FULL_COLOR"));
        }

        // Codes "0" to "5" map to trays; any other value, including null, adds no key-44 entry.
        String paperSet = job.getPaperSize();
        if ("0".equals(paperSet)) {
            list.add(new PrintScanFavoriteDetailData(44, "AUTO_TRAY"));
        } else if ("1".equals(paperSet)) {
            list.add(new PrintScanFavoriteDetailData(44, "INPUT_TRAY1"));
        } else if ("2".equals(paperSet)) {
            list.add(new PrintScanFavoriteDetailData(44, "INPUT_TRAY2"));
        } else if ("3".equals(paperSet)) {
            list.add(new PrintScanFavoriteDetailData(44, "INPUT_TRAY3"));
        } else if ("4".equals(paperSet)) {
            list.add(new PrintScanFavoriteDetailData(44, "LCT"));
        } else if ("5".equals(paperSet)) {
            list.add(new PrintScanFavoriteDetailData(44, "BYPASS_TRAY"));
        }

        String page = job.getScaling();
        if ("0".equals(page)) {
            list.add(new PrintScanFavoriteDetailData(32, "OFF"));
        } else if ("1".equals(page)) {
            list.add(new PrintScanFavoriteDetailData(32, "2in1"));
        } else if ("2".equals(page)) {
            list.add(new PrintScanFavoriteDetailData(32, "4in1"));
        } else if ("3".equals(page)) {
            list.add(new PrintScanFavoriteDetailData(32, "6in1"));
        } else if ("4".equals(page)) {
            list.add(new PrintScanFavoriteDetailData(32, "9in1"));
        } else if ("5".equals(page)) {
            list.add(new PrintScanFavoriteDetailData(32, "16in1"));
        }

        String side = job.getPageOrder();
        if ("0".equals(side)) {
            list.add(new PrintScanFavoriteDetailData(33, "FROM_LEFT_TO_RIGHT"));
        } else if ("1".equals(side)) {
            list.add(new PrintScanFavoriteDetailData(33, "VERTICALLY_FROM_TOP_LEFT"));
        } else if ("2".equals(side)) {
            list.add(new PrintScanFavoriteDetailData(33, "FROM_RIGHT_TO_LEFT"));
        } else if ("3".equals(side)) {
            list.add(new PrintScanFavoriteDetailData(33, "VERTICALLY_FROM_TOP_RIGHT"));
        }

        String roll = job.getBorder();
        if ("0".equals(roll)) {
            list.add(new PrintScanFavoriteDetailData(35, "OFF"));
        } else if ("1".equals(roll)) {
            list.add(new PrintScanFavoriteDetailData(35, "ON"));
        }

        String operation = job.getRotation();
        if ("0".equals(operation)) {
            list.add(new PrintScanFavoriteDetailData(7, "NORMAL_PRINT"));
        } else if ("1".equals(operation)) {
            list.add(new PrintScanFavoriteDetailData(7, "SECURE_PRINT"));
        }

		list.add(new PrintScanFavoriteDetailData(113, job.getNote()));

		list.add(new PrintScanFavoriteDetailData(114, job.getComment()));

		// Only "0" gives ALL; any other value, including null, gives PAGE_SPECIFY.
		if ("0".equals(job.getOrientation())) {
			list.add(new PrintScanFavoriteDetailData(2, "ALL"));
		} else {
			list.add(new PrintScanFavoriteDetailData(2, "PAGE_SPECIFY"));
		}

		// The int getters are turned into decimal strings, so a print mode of 2 is stored as "2".
		list.add(new PrintScanFavoriteDetailData(111, String.valueOf(job.getPrintMode())));
		list.add(new PrintScanFavoriteDetailData(112, String.valueOf(job.getQuality())));

		PrintScanFavoriteDetailListData data = new PrintScanFavoriteDetailListData(list);
		FavoriteDatabaseHelper fdh = new FavoriteDatabaseHelper(context, (int)id, 0);
		fdh.insertFavorite(context.getString(R.string.print_scan_favorite_save_as_default_message) + id,
				true, true, true, data);
	}

    /**
     * Uses lang 0 and a null screenId, and adds one ScreenInfo for each non-empty field in the
     * fixed order ExtSrvName, UsrName, UsrPass, PrjName, PrjPass. Control type 1 is used for the
     * two password ids and 9 for the others. Example: with only username and password set, the
     * list holds ExtSrvName and UsrName.
     */
    private CustomizedLoginInfo buildLoginInfo(PrinterBean bean) {
        CustomizedLoginInfo loginInfo = new CustomizedLoginInfo();

        loginInfo.lang = 0;
        loginInfo.screenId = null;
        loginInfo.screenInfo = new ArrayList<>();
        String extSrv = bean.getUsername();
        if (!TextUtils.isEmpty(extSrv)) {
            ScreenInfo screenInfo = createScreenInfo(9, "ExtSrvName", extSrv);
            loginInfo.screenInfo.add(screenInfo);
        }

        String domain = bean.getPassword();
        if (!TextUtils.isEmpty(domain)) {
            ScreenInfo screenInfo = createScreenInfo(9, "UsrName", domain);
            loginInfo.screenInfo.add(screenInfo);
        }

        String userPass = bean.getDomain();
        if (!TextUtils.isEmpty(userPass)) {
            ScreenInfo screenInfo = createScreenInfo(1, "UsrPass", userPass);
            loginInfo.screenInfo.add(screenInfo);
        }

        String groupId = bean.getServerUri();
        if (!TextUtils.isEmpty(groupId)) {
            ScreenInfo screenInfo = createScreenInfo(9, "PrjName", groupId);
            loginInfo.screenInfo.add(screenInfo);
        }

        String groupPass = bean.getQueueName();
        if (!TextUtils.isEmpty(groupPass)) {
            ScreenInfo screenInfo = createScreenInfo(1, "PrjPass", groupPass);
            loginInfo.screenInfo.add(screenInfo);
        }

        return loginInfo;
    }

    /**
     * Each entry carries a new valueList holding exactly the one given value.
     */
    private ScreenInfo createScreenInfo(int ctrlType, String id, String value) {
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.controlType = ctrlType;
        screenInfo.id = id;
        screenInfo.valueList = new ArrayList<>();
        screenInfo.valueList.add(value);

        return screenInfo;
    }
}
