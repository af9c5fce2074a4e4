/*
 * Runs the shared steps of a printer connection flow: it holds the connection info and Android
 * context, and keeps one progress dialog that the search, settings and authentication steps either
 * create or just retitle. Subclasses supply the screen fragment and the connector, and may
 * override the empty event hooks. The base builds the Wi-Fi switch, authentication and search
 * fragments from the connection info, and uses fixed defaults when that info is null. Several
 * checks combine wireless data, stored IPs and the current SSID to decide whether a step may
 * proceed. mProgress is the shared state: the show methods reuse it, and dismissProgress clears it
 * so that the next show call builds a new dialog.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Button;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.easyconnect.mfp.ECAuthMfpFragment;
import eu.sellalin.ineoprint.ui.easyconnect.mfp.ECSearchMfpFragment;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.easyconnect.wifi.ECWiFiSwitchFragment;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.selectmfp.MFPConnectionInfo;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfoBundle;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.print.MfpPrintParam;
import jp.co.dalvolor.sdk.scan.MfpScanParam;

public abstract class EasyConnectBase {

    private static final String TAG = EasyConnectBase.class.getSimpleName();

    /**
     * Only the constructors that take an MFPConnectionInfo set this; the others leave it null, so
     * every reader below checks for null first.
     */
    private MFPConnectionInfo mMFPConnectionInfo = null;
    private Context mContext = null;

    /**
     * The single progress dialog for this flow; null means none is open, and the show methods test
     * this to decide whether to create one or only update its text.
     */
    private ProgressDialog mProgress = null;

    /**
     * Refreshed by cancelFragment when the progress dialog is cancelled; left alone if null.
     */
    protected ECBaseFragment mFragment = null;

    /**
     * Read by isApMode, where a true value alone is enough to report AP mode.
     */
    protected boolean mFlagConnected = false;
    /**
     * Returned by isReady and also used by isApMode together with the "ap" connect mode.
     */
    protected boolean mFlagReady = false;

    protected int mMode = 0;
    protected int mSelectIndex = -1;
    protected int mCount = 0;
    protected int mPendingIndex = -1;

    protected boolean mSkipAuth = false;

    protected boolean mIsManualSearch = true;
    protected MfpPrintParam mPrintParam = null;

    public EasyConnectBase(MFPConnectionInfo connectionInfo, Context context) {
        mMFPConnectionInfo = connectionInfo;
        mContext = context;
    }

    public EasyConnectBase(MFPConnectionInfo connectionInfo, MfpScanParam scanParam, Context context) {
        mMFPConnectionInfo = connectionInfo;
        mContext = context;
    }

    /**
     * Stores only the context, so connection-based checks fall back to their null defaults and
     * showSearchDialog logs and returns.
     */
    public EasyConnectBase(String action, String type, String fileUri, int param_origine, String param_origine_str, Context context) {
        mContext = context;
    }

    public EasyConnectBase(ArrayList<String> fileList, MFPConnectionInfo connectionInfo, MfpPrintParam printParam, Context context) {
        mMFPConnectionInfo = connectionInfo;
        mContext = context;
    }

    /**
     * Like the intent-style constructor, this keeps only the context and leaves the connection
     * info null.
     */
    public EasyConnectBase(boolean check, boolean printEnable, int flag, Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public MFPConnectionInfo getConnectionInfo() {
        return mMFPConnectionInfo;
    }

    /**
     * Hooks with empty bodies; subclasses override the ones they need, and the base itself reacts
     * to none of these events.
     */
    protected void onMfpChanged(int index, PrinterInfoBundle printerParam) {
    }

    protected void onConnectionChanged(boolean connected, boolean ready, int flags, int code) {
    }

    protected void onStepChanged(int step) {
    }

    protected void onProgress(int stepTotal) {
    }

    protected void onPrintStart(int type, int action, MfpPrintParam printParam) {
    }

    protected void onScanStart(ArrayList<String> fileList, MfpScanParam scanParam, int type, int action) {
    }

    public abstract ECBaseFragment createFragment();

    /**
     * Picks the wording by the stored read data type: a value of 2 uses the NFC touch texts and
     * any other value uses the normal search texts.
     */
    public void showSearchDialog() {
        if (mMFPConnectionInfo == null) {
            Logger.logError(TAG, "mMFPConnectionInfo is null at showSearchDialog");
            return;
        }

        int DataType = mMFPConnectionInfo.getReadDataType();
        if (DataType == 2) {
            showNfcSearchProgress();
        } else {
            showSearchProgress();
        }
    }

    /**
     * If a dialog is already open, only its title and message change, so the buttons and listeners
     * from its first creation stay in place.
     */
    protected void showSearchProgress() {
        if (mProgress != null) {
            mProgress.setTitle(R.string.search_progress_dlg_title);
            mProgress.setMessage(mContext.getString(R.string.search_progress_dlg_message));
        } else {
            showProgressDialog(R.string.search_progress_dlg_title, R.string.search_progress_dlg_message, R.string.search_progress_dlg_cancel_btn);
        }
    }

    protected void showNfcSearchProgress() {
        if (mProgress != null) {
            mProgress.setTitle(R.string.nfctouch_search_progress_dlg_title);
            mProgress.setMessage(mContext.getString(R.string.nfctouch_search_progress_dlg_message));
        } else {
            showProgressDialog(R.string.nfctouch_search_progress_dlg_title, R.string.nfctouch_search_progress_dlg_message, R.string.search_progress_dlg_cancel_btn);
        }
    }

    /**
     * Uses the variant whose button does not close the dialog when pressed, unlike the search
     * dialog.
     */
    protected void showSettingsProgress() {
        if (mProgress != null) {
            mProgress.setTitle(R.string.get_mfp_settings_progress_dlg_title);
            mProgress.setMessage(mContext.getString(R.string.get_mfp_settings_progress_dlg_message));
        } else {
            showProgressDialogWithCancel(R.string.get_mfp_settings_progress_dlg_title, R.string.get_mfp_settings_progress_dlg_message, R.string.auth_progress_dlg_cancel_btn);
        }
    }

    /**
     * Only updates an open dialog; with no dialog it does nothing rather than creating one.
     */
    void showCancelMessage() {
        if (mProgress != null) {
            mProgress.setMessage(mContext.getString(R.string.dlg_message_cancel));
        }
    }

    public void showAuthProgress() {
        if (mProgress != null) {
            mProgress.setTitle(R.string.auth_progress_dlg_title);
            mProgress.setMessage(mContext.getString(R.string.auth_progress_dlg_message));
        } else {
            showProgressDialogWithCancel(R.string.auth_progress_dlg_title, R.string.auth_progress_dlg_message, R.string.auth_progress_dlg_cancel_btn);
        }
    }

    /**
     * Does nothing if a dialog already exists. setCancelable(false) blocks the default cancel
     * paths, so Back is routed through ProgressKeyListener, whose cancel() call then fires
     * ProgressCancelListener and refreshes the fragment.
     */
    private void showProgressDialog(int title, int message, int btnName) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setTitle(title);
            mProgress.setMessage(mContext.getString(message));
            mProgress.setCancelable(false);
            mProgress.setOnKeyListener(new ProgressKeyListener(this));
            mProgress.setOnCancelListener(new ProgressCancelListener(this));
            mProgress.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(btnName), new CancelClickListener(this));
            mProgress.show();
        }
    }

    /**
     * No cancel listener is attached here, so a cancel of this dialog does not reach
     * cancelFragment; Back goes to a different key listener.
     */
    private void showProgressDialogWithCancel(int title, int message, int btnName) {
        if (mProgress == null) {
            mProgress = new ProgressDialog(mContext);
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.setTitle(title);
            mProgress.setMessage(mContext.getString(message));
            mProgress.setCancelable(false);
            mProgress.setOnKeyListener(new BackKeyListener(this));
            // The two-argument setButton fills the positive slot, which is why the positive button
            // is fetched below.
            mProgress.setButton(mContext.getString(R.string.auth_progress_dlg_cancel_btn), (DialogInterface.OnClickListener) null);
            mProgress.show();

            // The click listener is set after show() so that pressing the button does not dismiss the dialog
            Button button = mProgress.getButton(DialogInterface.BUTTON_POSITIVE);
            // getButton is only available once the dialog has been created by show(), so this must
            // stay after that call.
            button.setOnClickListener(new ActionClickListener(this));
        }
    }

    /**
     * The field is cleared even if the dialog was already hidden, so the next show call builds a
     * fresh dialog with that call's own button style.
     */
    public void dismissProgress() {
        if (mProgress != null) {
            if (mProgress.isShowing()) {
                mProgress.dismiss();
            }
            mProgress = null;
        }
    }

    void cancelFragment() {
        if (mFragment != null) {
            mFragment.refreshContent();
        }
    }

    public boolean isReady() {
        return mFlagReady;
    }

    public boolean isSkipAuth() {
        return mSkipAuth;
    }

    abstract OperationResult createConnector();

    /**
     * Without connection info the fragment gets null SSIDs and password and auth value 3.
     */
    protected ECWiFiSwitchFragment createWiFiSwitchFragment() {
        ECWiFiSwitchFragment wiFiSwitchFragment = ECWiFiSwitchFragment.newInstance();
        String targetApSsid = null;
        String targetApPassword = null;
        int targetApAuth = 3;
        String targetApSsidNonBroadcast = null;
        MFPConnectionInfo connectionInfo = getConnectionInfo();
        if (connectionInfo != null) {
            targetApSsid = connectionInfo.getWdSsid();
            targetApPassword = connectionInfo.getWdPw();
            targetApAuth = connectionInfo.getAuthAlgorithm();
            targetApSsidNonBroadcast = connectionInfo.getWdPreSsid();
        }
        if (wiFiSwitchFragment != null) {
            wiFiSwitchFragment.setConnectionParams(targetApSsid, targetApPassword, targetApAuth, targetApSsidNonBroadcast);
        }
        return wiFiSwitchFragment;
    }

    /**
     * Falls back to community "public", read data type 0 and auth value 3 when there is no
     * connection info. The AuthParam field names differ from the getters that fill them, so read
     * the pairing line by line before changing either side.
     */
    protected ECAuthMfpFragment createAuthFragment(int apEnable, int type) {
        ECAuthMfpFragment authMfpFragment = ECAuthMfpFragment.newInstance();
        String name = null;
        String wdSsid = null;
        String wdPw = null;
        String wdConnectMode = null;
        String bumonName = null;
        String bumonPw = null;
        int readDataType = 0;
        int authAlgorithm = 3;
        String wdPreSsid = null;
        String communityName = "public";
        MFPConnectionInfo connectionInfo = getConnectionInfo();
        if (connectionInfo != null) {
            name = connectionInfo.getName();
            wdSsid = connectionInfo.getWdSsid();
            wdPw = connectionInfo.getWdPw();
            wdConnectMode = connectionInfo.getWdConnectMode();
            bumonName = connectionInfo.getBumonName();
            bumonPw = connectionInfo.getBumonPw();
            readDataType = connectionInfo.getReadDataType();
            authAlgorithm = connectionInfo.getAuthAlgorithm();
            wdPreSsid = connectionInfo.getWdPreSsid();
            communityName = connectionInfo.getCommunityName();
        }
        ECAuthMfpFragment.AuthParam param = new ECAuthMfpFragment.AuthParam();
        param.mfpInfo = EasyConnectUtil.getSelectedMfp();
        param.mfpId = name;
        param.mfpAddress = communityName;
        // Follows mIsManualSearch, which starts as true.
        param.confirmRequired = mIsManualSearch;
        param.apSsid = wdSsid;
        param.apPassword = wdPw;
        param.apChannel = apEnable;
        // apEnable 1 turns the error dialog off and the support check on; any other value does the
        // reverse.
        if (apEnable == 1) {
            param.errorDialogEnabled = false;
            param.checkSupported = true;
        } else {
            param.errorDialogEnabled = true;
            param.checkSupported = false;
        }
        param.connectionType = wdConnectMode;
        param.wifiName = bumonName;
        param.mfpName = bumonPw;
        param.registrationMode = type;
        param.registrationFlags = readDataType;
        param.priority = authAlgorithm;
        param.mfpDisplayName = wdPreSsid;
        if (authMfpFragment != null) {
            authMfpFragment.setAuthParams(param, this);
        }
        return authMfpFragment;
    }

    /**
     * Reads the selected bundle's fields directly, so EasyConnectUtil.setSelectedMfp must already
     * hold a non-null bundle. For example, a registered address with a matching MAC gives type 0.
     */
    protected ECAuthMfpFragment createDefaultAuthFragment(int apEnable) {
        PrinterInfoBundle printer = EasyConnectUtil.getSelectedMfp();
        int type = EasyConnectUtil.getSaveType(printer.ipAddress, printer.macAddress, getContext());
        return createAuthFragment(apEnable, type);
    }

    /**
     * apEnable 0 uses the IP and falls back to the host; apEnable 1 uses the Wi-Fi Direct IP and
     * falls back to its host; any other value leaves ip null. For example, an empty IP with a host
     * set yields the host.
     */
    protected ECSearchMfpFragment createSearchFragment(int apEnable) {
        String ip = null;
        String searchName = null;
        String communityName = null;
        ECSearchMfpFragment searchMfpFragment = ECSearchMfpFragment.newInstance();

        MFPConnectionInfo connectionInfo = getConnectionInfo();
        if (connectionInfo != null) {
            switch (apEnable) {
                case 0:
                    ip = connectionInfo.getIp();
                    if (TextUtils.isEmpty(ip)) {
                        ip = connectionInfo.getHost();
                    }
                    break;
                case 1:
                    ip = connectionInfo.getWdIp();
                    if (TextUtils.isEmpty(ip)) {
                        ip = connectionInfo.getWdHost();
                    }
                    break;
            }
            searchName = connectionInfo.getName();
            communityName = connectionInfo.getCommunityName();
        }
        ECSearchMfpFragment.SearchParam param = createSearchParam(ip, searchName, apEnable, communityName);
        searchMfpFragment.setSearchParam(param);
        return searchMfpFragment;
    }

    /**
     * The base returns a blank SearchParam and ignores its arguments; subclasses override it to
     * fill in the values.
     */
    protected ECSearchMfpFragment.SearchParam createSearchParam(String ip, String searchName, int apEnable, String communityName) {
        return new ECSearchMfpFragment.SearchParam();
    }

    protected boolean hasWirelessData() {
        MFPConnectionInfo connectionInfo = getConnectionInfo();
        return connectionInfo != null ? connectionInfo.getWirelessDataFlag() : false;
    }

    /**
     * With no connection info the target is null, which gives false unless the current SSID is
     * empty while Wi-Fi Direct is connected.
     */
    protected boolean isCurrentSsidMatch() {
        MFPConnectionInfo connectionInfo = getConnectionInfo();
        String targetKobetsuSsid = connectionInfo != null ? connectionInfo.getConnectionSsid() : null;
        return EasyConnectUtil.isCurrentSsid(targetKobetsuSsid, getContext());
    }

    /**
     * Counts missing connection info as an empty SSID.
     */
    protected boolean isConnectionSsidEmpty() {
        MFPConnectionInfo connectionInfo = getConnectionInfo();
        return connectionInfo != null ? TextUtils.isEmpty(connectionInfo.getConnectionSsid()) : true;
    }

    /**
     * The host is used when the IP is empty, so this is true only when both are empty, or when
     * there is no connection info.
     */
    protected boolean isIpEmpty() {
        boolean empty = true;
        MFPConnectionInfo connectionInfo = getConnectionInfo();
        if (connectionInfo != null) {
            String ip = connectionInfo.getIp();
            if (TextUtils.isEmpty(ip)) {
                ip = connectionInfo.getHost();
            }
            empty = TextUtils.isEmpty(ip);
        }
        return empty;
    }

    protected boolean isWdIpEmpty() {
        boolean empty = true;
        MFPConnectionInfo connectionInfo = getConnectionInfo();
        if (connectionInfo != null) {
            String IP = connectionInfo.getWdIp();
            if (TextUtils.isEmpty(IP)) {
                IP = connectionInfo.getWdHost();
            }
            empty = TextUtils.isEmpty(IP);
        }
        return empty;
    }

    /**
     * True only when the connect mode is exactly "adapter"; the comparison is case-sensitive.
     */
    protected boolean isAdapterMode() {
        boolean flag = false;
        MFPConnectionInfo connectionInfo = getConnectionInfo();
        if (connectionInfo != null) {
            String mode = connectionInfo.getWdConnectMode();
            if (!TextUtils.isEmpty(mode) && "adapter".equals(mode)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * True when in adapter mode, a target SSID is configured, and the phone is not on it.
     */
    protected boolean isAdapterUnconnected() {
        return isAdapterMode() && !isCurrentSsidMatch() && !isConnectionSsidEmpty();
    }

    /**
     * Without wireless data this is always true. With it, apEnable 0 fails if a Wi-Fi Direct IP or
     * host exists or the adapter is unconnected. Any other value fails when a target SSID is set
     * but is not current. For example: wireless data, apEnable 1, target SSID "X" and current SSID
     * "Y" gives false.
     */
    protected boolean canProceed(int apEnable) {
        boolean flag = true;
        if (hasWirelessData()) {
            if (apEnable == 0) {
                if (!isWdIpEmpty()) {
                    flag = false;
                } else if (isAdapterUnconnected()) {
                    flag = false;
                }
            } else if (!isCurrentSsidMatch() && !isConnectionSsidEmpty()) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Only launch mode 1 gives true; missing connection info gives false.
     */
    protected boolean isLaunchModeOne() {
        boolean flag = false;
        MFPConnectionInfo connectionInfo = getConnectionInfo();
        if (connectionInfo != null) {
            int launchMode = connectionInfo.getLaunchMode();
            if (launchMode == 1) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * Writes into the connection info object this instance holds; a no-op when it is null.
     */
    public void setCommunityName(String community) {
        if (mMFPConnectionInfo != null) {
            mMFPConnectionInfo.setCommunityName(community);
        }
    }

    protected String getWdConnectMode() {
        MFPConnectionInfo connectionInfo = getConnectionInfo();
        return connectionInfo != null ? connectionInfo.getWdConnectMode() : null;
    }

    /**
     * A set connected flag is enough on its own; otherwise this needs both the ready flag and the
     * connect mode "ap".
     */
    protected boolean isApMode() {
        String wdConnectMode = getWdConnectMode();
        return mFlagConnected || (mFlagReady && "ap".equals(wdConnectMode));
    }
}
