/*
 * Keeps a migration status in private shared preferences and offers static helpers for the upgrade
 * flow. The main check runs only when the stored status is pending and Wi‑Fi is enabled: it
 * upgrades the registered-device schema and asks the DAO whether incomplete rows remain. A per-row
 * variant skips the status gate. Two SDK queries return their result object only when the SDK call
 * returns 0, and one helper turns an object into bytes with Java serialization. Apart from the two
 * status accessors, every helper catches exceptions and returns false or null instead of throwing.
 */
package eu.sellalin.ineoprint.ui.c.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.util.Log;

import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;

import jp.co.dalvolor.sdk.MfpInfo;

public class DatabaseUpgradeHelper {
	private static String LOG_TAG = DatabaseUpgradeHelper.class.getName();
	private static String PREF_NAME = "database_upgrade";
	private static String KEY_STATUS = "upgrade_status";

	/**
	 * Values stored under KEY_STATUS; getUpgradeStatus returns STATUS_NONE when nothing has been
	 * stored yet.
	 */
	public static int STATUS_NONE = 0;
	public static int STATUS_UPGRADING = 1;
	public static int STATUS_PENDING = 2;
	public static int STATUS_DONE = 3;
	public static int STATUS_FAILED = 4;

	/**
	 * commit() writes synchronously, so the new status is already on disk when this method
	 * returns.
	 */
	public static void setUpgradeStatus(Context context, int status) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
		editor.putInt(KEY_STATUS, status);
        editor.commit();
	}

	public static int getUpgradeStatus(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return sp.getInt(KEY_STATUS, STATUS_NONE);
	}

    /**
     * Returns true only when all three hold: the status is STATUS_PENDING, Wi‑Fi reports
     * WIFI_STATE_ENABLED, and hasIncompleteData reports true after upgradeSchema. Any exception is
     * logged and gives false. Example: with status STATUS_DONE the method returns false without
     * opening the database.
     */
    public static boolean isIncompleteMfpDatabase2(Context context){
        boolean isNewVer = false;
        try {
            if (STATUS_PENDING == getUpgradeStatus(context)) {
                WifiManager wifiManager = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                int state = wifiManager.getWifiState();
                // Any other Wi‑Fi state (disabling, disabled, unknown) skips the database work and
                // leaves the result false.
                if (WifiManager.WIFI_STATE_ENABLED == state) {
                    RegisteredMfpDao mfpDb = new RegisteredMfpDao(context);
                    // The schema is upgraded before the query, so the lookup runs against the
                    // upgraded table layout.
                    mfpDb.upgradeSchema();
                    isNewVer = mfpDb.hasIncompleteData();
                }
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "isIncompleteMfpDatabase() : " + ex.getMessage());
        }
        return isNewVer;
    }

    /**
     * Same Wi‑Fi gate and schema upgrade as isIncompleteMfpDatabase2, but for one row id and with
     * no check of the stored status.
     */
    protected static boolean isIncompleteMfp(Context context, int id) {
        boolean isNewVer = false;
        try {

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            int state = wifiManager.getWifiState();
            if (WifiManager.WIFI_STATE_ENABLED == state){
                RegisteredMfpDao mfpDb = new RegisteredMfpDao(context);
                mfpDb.upgradeSchema();
                isNewVer = mfpDb.isIncompleteById(id);
            }
        } catch (Exception ex) {
            Log.e(LOG_TAG, "isIncompleteMfpDatabase(id) : " + ex.getMessage());
        }

        return isNewVer;
    }

    /**
     * Puts mfpInfo into a request and passes it, with an empty result object, to the SDK call. The
     * filled result comes back only when the call returns 0. A non-zero code or an exception gives
     * null.
     */
    protected static jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a getCapability(MfpInfo mfpInfo) {
        jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability = null;
        jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a resultCapability = new jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a();
        jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.c requestCapability = new jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.c();
        requestCapability.b = mfpInfo;

        try {
            int result = jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a(requestCapability, resultCapability);
            if (0 != result) {
                Log.e(LOG_TAG, "Faild to get Capability.");
            } else {
                capability = resultCapability;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return capability;
    }

    /**
     * Returns null without calling the SDK when either argument is null. Otherwise it returns the
     * filled MfpInfo only when the SDK call returns 0.
     */
    protected static MfpInfo getMfpVersion(Context context, jp.co.dalvolor.sdk.a.a.c mfpInfo) {
        MfpInfo resultVersion = null;
        MfpInfo mfpVersion = null;

        if (context != null && mfpInfo != null) {
            resultVersion = new MfpInfo();

            try {
                int result = jp.co.dalvolor.sdk.a.a.b.a(context, mfpInfo, resultVersion);
                if (0 != result) {
                    Log.e(LOG_TAG, "Faild to get Version.");
                } else {
                    mfpVersion = resultVersion;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return mfpVersion;
    }

    /**
     * Serializes into an in-memory buffer and returns its bytes. A failure, such as an object that
     * is not Serializable, is printed and gives null.
     */
    protected static byte[] serializeObject(Object object) {
        byte[] rawData = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(object);

            rawData = bos.toByteArray();

            out.close();
            bos.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rawData;
    }
}
