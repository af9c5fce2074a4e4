/*
 * Static helpers and process-wide state for the connection flow. Static fields hold the selected
 * printer bundle, the selected index, a community name and an enabled flag, and EasyConnectBase
 * reads the bundle when it builds authentication fragments. Each lookup opens a new
 * RegisteredMfpDao to search, classify or count registered printers. Other helpers compare the
 * device's current Wi-Fi SSID with a target, or build a manual-print intent for PrintActivity from
 * a result intent's extras.
 */
package eu.sellalin.ineoprint.ui.easyconnect.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.print.PrintActivity;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfoBundle;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;
import eu.sellalin.ineoprint.ui.wifi.WifiP2pHelper;

import java.io.File;
import java.util.ArrayList;

import jp.co.dalvolor.sdk.print.MfpPrintParam;

public class EasyConnectUtil {
    private static final String TAG = EasyConnectUtil.class.getName();

    /**
     * Must be set before EasyConnectBase builds an authentication fragment, since those builders
     * read it directly.
     */
    private static PrinterInfoBundle selectedMfp = null;

    private static String communityName = null;
    /**
     * -1 means no selection; hasSelectedIndex tests for any value of 0 or more.
     */
    private static int selectedIndex = -1;

    private static boolean enabled = false;

    /**
     * Returns false for a null context and otherwise asks AppUtility.
     */
    public static boolean isNetworkAvailable(Context context) {
        return context != null ? AppUtility.isNetworkConnected(context) : false;
    }

    /**
     * Android reports the SSID in double quotes when it can be read as UTF-8, so the quotes are
     * stripped before comparing; for example "\"Office\"" becomes Office. An empty SSID counts as
     * a match while Wi-Fi Direct is connected, and a null target never matches a non-empty SSID.
     */
    public static boolean isCurrentSsid(String targetSsid, Context context) {
        boolean m_bReturn = false;

        if (context == null) {
            return m_bReturn;
        }

        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null) {
            String currentSsid = wifiInfo.getSSID();
            if (!TextUtils.isEmpty(currentSsid)) {
                m_bReturn = currentSsid.replace("\"", "").equals(targetSsid);
            } else {
                if (WifiP2pHelper.isWifiDirectConnected()) {
                    m_bReturn = true;
                }
            }
        } else {
            Logger.logError(TAG, "info is null at checkCurrentSSID");
        }
        return m_bReturn;
    }

    public static void setSelectedMfp(PrinterInfoBundle mfp) {
        selectedMfp = mfp;
    }

    public static PrinterInfoBundle getSelectedMfp() {
        return selectedMfp;
    }

    /**
     * Scans the whole registered list and returns the first entry whose address equals ipAddress,
     * or null for missing input, a null list or no match.
     */
    public static PrinterInfo2 findRegisteredMfp(String ipAddress, Context context) {
        PrinterInfo2 registeredMfp = null;
        if (ipAddress == null || context == null) {
            Logger.logError(TAG, "ip or Context is null at searchRegisteredMfp");
            return registeredMfp;
        }

        ArrayList<PrinterInfo2> registeredList = getRegisteredList(context);
        if (registeredList != null) {
            for (PrinterInfo2 mfp : registeredList) {
                if (ipAddress.equals(mfp.getAddress())) {
                    registeredMfp = mfp;
                    break;
                }
            }
        } else {
            Logger.logError(TAG, "registeredList is null at searchRegisteredMfp");
        }
        return registeredMfp;
    }

    /**
     * Opens a new DAO on every call and reads all rows.
     */
    private static ArrayList<PrinterInfo2> getRegisteredList(Context context) {
        return new RegisteredMfpDao(context).getAll();
    }

    public static void setSavedCommunityName(String community) {
        communityName = community;
    }

    public static void startPrintActivity(Activity callActivity, Intent resultIntent, int requestCode) {
        if (callActivity == null) {
            Logger.logError(TAG, "callActivity is null at startPrintActivityForManualPrint");
            return;
        }
        if (resultIntent == null) {
            return;
        }

        Intent intent = new Intent(callActivity, PrintActivity.class);
        MfpPrintParam printParam = (MfpPrintParam) resultIntent.getSerializableExtra("extra_print_result_param");
        if (printParam != null) {
            intent.putExtra("extra_print_result_param", printParam);
        }

        ArrayList<String> fileList = resultIntent.getStringArrayListExtra("extra_print_result_file_list");
        if (fileList != null) {
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            for (String filePath:fileList) {
                uriList.add(Uri.fromFile(new File(filePath)));
            }
            intent.putExtra("print_content", uriList);
        }

        intent.setAction("eu.sellalin.ineoprint.action.REQUEST_MANUAL_PRINT");
        callActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * The portrait URI becomes the only entry of "print_content" and the landscape URI goes in its
     * own extra; both are passed on as given, even if null.
     */
    public static void startPrintActivityWithOrientation(Activity callActivity, Intent resultIntent, Uri portraitUri, Uri landscapeUri, int requestCode) {
        if (callActivity == null) {
            Logger.logError(TAG, "callActivity is null at startPrintActivityForManualPrintOrientation");
            return;
        }
        if (resultIntent == null) {
            return;
        }

        Intent intent = new Intent(callActivity, PrintActivity.class);
        MfpPrintParam printParam = (MfpPrintParam) resultIntent.getSerializableExtra("extra_print_result_param");
        if (printParam != null) {
            intent.putExtra("extra_print_result_param", printParam);
        }
        ArrayList<Uri> uriList = new ArrayList<Uri>();
        uriList.add(portraitUri);
        intent.putExtra("print_content", uriList);
        intent.putExtra("extra_print_file_landscape", landscapeUri);

        intent.setAction("eu.sellalin.ineoprint.action.REQUEST_MANUAL_PRINT");
        callActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Compares only against the DAO's currently selected printer, not the whole list, and reads
     * that entry's address directly, so a selected entry must exist.
     */
    public static boolean isRegisteredMfp(String ipAddress, Context context) {
        boolean flag = false;
        if (ipAddress == null || context == null) {
            Logger.logError(TAG, "ip or Context is null at compareRegisterdMfpInfo");

        } else {
            RegisteredMfpDao dao = new RegisteredMfpDao(context);
            PrinterInfo2 selectMfp = dao.getSelected();
            if (ipAddress.equals(selectMfp.getAddress())) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Sets copies to 1 on the caller's object before storing it as the selection.
     */
    public static void setSelectMfpInfo(PrinterInfo2 mfpInfo, Context context) {
        if (mfpInfo == null || context == null) {
            Logger.logError(TAG, "ip or Context is null at setSelectMfpInfo");
            return;
        }

        RegisteredMfpDao dao = new RegisteredMfpDao(context);
        mfpInfo.setCopies(1);
        dao.setSelected(mfpInfo);
    }

    // Returns 1 if no registered MFP has the address, 0 if one matches both values,
    // 2 if only the address matches, and -1 on missing input or registered list.
    public static int getSaveType(String ipAddress, String macAddress, Context context) {
        int saveType = -1;
        if (TextUtils.isEmpty(ipAddress) || context == null) {
            Logger.logError(TAG, "ip or Context is null at getSaveType");
            return saveType;
        }

        ArrayList<PrinterInfo2> registeredList = getRegisteredList(context);
        if (registeredList != null) {
            // The first entry with the same address decides the result; an empty MAC counts as an
            // address-only match (2).
            for (PrinterInfo2 mfp : registeredList) {
                if (ipAddress.equals(mfp.getAddress())) {
                    if (TextUtils.isEmpty(macAddress)) {
                        saveType = 2;
                    } else {
                        // The MAC is compared with the entry's extra value: equal gives 0 and
                        // different gives 2.
                        saveType = (macAddress.equals(mfp.getExtra())) ? 0 : 2;
                    }
                    return saveType;
                }
            }
            saveType = 1;
        }
        return saveType;
    }

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static boolean hasSelectedIndex() {
        return (selectedIndex >= 0);
    }

    // Maps a security description to 1 (WEP), 2 (WPA), 0 (none) or 3 (anything else).
    public static int getSecurityType(String param) {
        int securityType = 3;

        if (!TextUtils.isEmpty(param)) {
            // Upper-casing makes the match case-insensitive. WEP is tested before WPA, so text
            // that contains both maps to 1; null or empty input stays 3.
            param = param.toUpperCase();
            if (param.contains("WEP")) {
                securityType = 1;
            } else if (param.contains("WPA")) {
                securityType = 2;
            } else if (param.contains("NONE")) {
                securityType = 0;
            }
        }
        return securityType;
    }

    /**
     * Returns -1 for a null context, otherwise the DAO's count.
     */
    public static int getRegisteredMfpCount(Context context) {
        int count = -1;
        if (context == null) {
            Logger.logError(TAG, "Context is null at getRegisterdMfpCount");
        } else {
            RegisteredMfpDao dao = new RegisteredMfpDao(context);
            count = dao.getCount();
        }
        return count;
    }

    /**
     * A process-wide flag, shared by all callers until it is set again.
     */
    public static void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
