/*
 * Connects the device's WiFi to the scanner's network, and restores the earlier state when the
 * attempt fails or is cancelled. setConnectionParams must supply the SSID and credentials before
 * onCreate starts connectWifi, which turns WiFi on and waits through WifiSettingChecker, then
 * finds or adds a configuration for the SSID, disables the current network, enables the target and
 * waits through WifiConnectChecker. Both checkers are broadcast receivers paired with countdown
 * timers, and their outcome reaches notifyResult. The fields wifiTurnedOn, networkSwitched and
 * previousNetworkId record what was changed so restoreWifiState can undo it, and the selected
 * index kept in EasyConnectUtil marks a network this code added and must later remove.
 */
package eu.sellalin.ineoprint.ui.easyconnect.wifi;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.easyconnect.ECBaseFragment;
import eu.sellalin.ineoprint.ui.easyconnect.EasyConnectActivity;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.selectmfp.MFPConnectionInfo;
import eu.sellalin.ineoprint.ui.wifi.WifiP2pHelper;

import java.util.List;

/**
 * Fragment responsible to switch WiFi to connect to the scanner.
 */
public class ECWiFiSwitchFragment extends ECBaseFragment {
    private static final String logTag = ECWiFiSwitchFragment.class.getSimpleName();

    /**
     * Obtained lazily in connectWifi and shared with the checkers and the restore logic, which
     * each check it for null before use.
     */
    protected WifiManager wifiManager = null;

    private String ssid = null;
    private String password = null;
    /**
     * The default 3 falls into the default branch of addWifiConfiguration's switch, which sets
     * only the quoted SSID and a pre-shared key.
     */
    private int securityType = 3;

    /**
     * Set from mActivity; the checkers register and unregister their receivers on it and the
     * dialogs are built with it.
     */
    protected Context context = null;

    /**
     * Record of changes made here, passed to the scan-setting listener and read by
     * restoreWifiState: WiFi was switched on, the current network was disabled, and the id that
     * was connected before the switch (-1 when none was saved).
     */
    boolean wifiTurnedOn = false;
    boolean networkSwitched = false;
    int previousNetworkId = -1;

    /**
     * Non-null only while the matching wait is in progress; cancel stops and clears both.
     */
    WifiConnectChecker connectChecker = null;
    WifiSettingChecker settingChecker = null;

    /**
     * Set by cancel so that a checker finishing afterwards reports 2 instead of success or
     * failure.
     */
    private boolean cancelled = false;

    protected ProgressDialog progressDialog = null;

    protected boolean resultReported = false; // Set once a result has been reported; onStop() then skips cancel()

    /**
     * When non-empty it replaces ssid everywhere through getSsid, and it also decides which error
     * message notifyResult shows.
     */
    private String ssidOverride = null;

    public static ECWiFiSwitchFragment newInstance() {
        return new ECWiFiSwitchFragment();
    }

    /**
     * Must be called before onCreate, because onCreate runs connectWifi with these values at once.
     */
    public void setConnectionParams(String ssid, String password, int securityType, String ssidOverride) {
        this.context = mActivity;
        this.ssid = ssid;
        this.password = password;
        this.securityType = securityType;
        this.ssidOverride = ssidOverride;
    }

    @Override
    public String getScreenTitle() {
        return "ECWiFiSwitchFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an activity there is no context to reach the WiFi service, so the attempt fails
        // immediately with code 3.
        if (mActivity != null) {
            this.context = mActivity;
            connectWifi();
        } else {
            notifyResult(3);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the screen before any result was reported counts as cancellation, which stops
        // the checkers and restores WiFi.
        if (!resultReported) {
            cancel();
        }
    }

    protected void connectWifi() {
        // Forgets any previously recorded added network, so only a network added during this
        // attempt is removed later.
        EasyConnectUtil.setSelectedIndex(-1);

        // First-Step. Turn on Wifi and wait until it is enabled
        if (wifiManager == null) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager == null) {
                notifyResult(4);
                return;
            }
        }

        // Enabling is asynchronous, so the method returns here and WifiSettingChecker calls
        // connectWifi again once the enabled state is broadcast; that second pass finds WiFi on
        // with wifiTurnedOn set and continues to the network step.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            wifiTurnedOn = true;
            if (progressDialog == null) {
                progressDialog = createProgressDialog(R.string.ec_wifi_switch_title, R.string.ec_wifi_switch_body);
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }
            startSettingCheck();

            return;
        } else if (wifiTurnedOn || !TextUtils.isEmpty(getSsid())) {

        } else {
            notifyResult(4);
            return;
        }

        // Second-Step.
        // Case-1. Network is available then check network condition
        // Case-2. Network isn't available.
        if (EasyConnectUtil.isNetworkAvailable(context) && EasyConnectUtil.isCurrentSsid(getSsid(), context)) {
            // Already connected to the requested network
            notifyResult(0);
            return;
        }

        // The dialog may already exist from the first pass, so it is only created when null to
        // avoid showing two.
        if (progressDialog == null) {
            progressDialog = createProgressDialog(R.string.ec_wifi_switch_title, R.string.ec_wifi_switch_body);
            if (progressDialog != null) {
                progressDialog.show();
            }
        }

        // With no SSID there is no network to enable, so the code only waits for a WiFi
        // connection; with target -1 and an empty SSID isConnectedToNetwork accepts any connected
        // network.
        if (TextUtils.isEmpty(getSsid())) {
            startConnectCheck(-1);
            return;
        } else {
            // Reuses a configured network whose unquoted SSID matches, otherwise adds one; a
            // negative id means neither worked.
            int networkId = getWifiNetworkId();
            if (networkId < 0) {
                notifyResult(4);
                return;
            }

            // Only 5 means an enable was started; 0 cannot occur because networkId is non-negative
            // here, so every other code is a failure reported directly.
            int nRet = changeWifiNetwork(networkId, true);
            if (nRet != 5) {
                notifyResult(nRet);
                return;
            }

            // 5: the network is being enabled, wait for the connection
            startConnectCheck(networkId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Each path first marks the result reported and closes the progress dialog. Success passes the
     * change record to the scan-setting listener; cancellation and failure first call
     * restoreWifiState, which does not reset the flags, so the listener still receives what had
     * been changed.
     */
    protected void notifyResult(int result) {
        resultReported = true;

        dismissProgress();

        // 0: success, 2: canceled, other values: failure
        if (result == 0) {
            if (mScanSetting != null) {
                mScanSetting.onWiFiState(wifiTurnedOn, networkSwitched, previousNetworkId,
                        0);
            } else {
                Logger.logError(logTag, "mWiFiSwitchEventListener is null at notifyResult");
            }
        } else if (result == 2) {
            restoreWifiState();

            if (mScanSetting != null) {
                mScanSetting
                        .onWiFiState(wifiTurnedOn, networkSwitched, previousNetworkId, 2);
            } else {
                Logger.logError(logTag, "mWiFiSwitchEventListener is null at notifyResult");
            }
        } else {
            restoreWifiState();

            // Used when an override SSID is set but device info or its connection info is missing
            // or the read data type is neither 1 nor 2; without an override the network error
            // message replaces it.
            int nErrorMessageId = R.string.wfd_request_connection_change_message_qr_nfc;

            if (!TextUtils.isEmpty(ssidOverride)) {
                if (mDeviceInfo != null) {
                    MFPConnectionInfo mfpCxInfo = mDeviceInfo.getConnectionInfo();
                    if (mfpCxInfo != null) {
                        switch (mfpCxInfo.getReadDataType()) {
                        case 1:
                            nErrorMessageId = R.string.wfd_request_connection_change_message_qr;
                            break;
                        case 2:
                            nErrorMessageId = R.string.wfd_request_connection_change_message_nfc;
                            break;
                        default:
                            break;
                        }
                    }
                }
            } else {
                nErrorMessageId = R.string.print_scan_network_error_message;
            }

            onOptionSelected(nErrorMessageId);
        }
    }

    /**
     * Nulls the field so later calls do nothing and connectWifi can create a fresh dialog.
     */
    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onOptionSelected(int msgId) {
        if (context != null) {
            mBgManager = new ErrorDialogHelper();
            mBgManager.showErrorDialogById(context, msgId, new SwitchConfirmListener(this));
        }
    }

    /**
     * Stops both waits before reporting, so no broadcast or timer can deliver a second result
     * after the cancellation.
     */
    protected void cancel() {
        cancelled = true;

        if (settingChecker != null) {
            settingChecker.stop();
            settingChecker = null;
        }

        if (connectChecker != null) {
            connectChecker.stop();
            connectChecker = null;
        }

        notifyResult(2);
    }

    /**
     * For example ssid "A" with override "B" yields "B", while an empty override yields "A".
     */
    private String getSsid() {
        String ssid = this.ssid;

        if (!TextUtils.isEmpty(ssidOverride)) {
            ssid = ssidOverride;
        }

        return ssid;
    }

    /**
     * Configured SSIDs are stored in quotes, so quotes are stripped before comparing: a stored
     * SSID of Scan in quotes matches the plain name Scan. A match with a negative id, a missing
     * list, no match or an empty SSID all fall back to addWifiConfiguration.
     */
    private int getWifiNetworkId() {
        String ssid = getSsid();

        if (wifiManager != null) {
            if (TextUtils.isEmpty(ssid)) {
                Logger.logError(logTag, "mSsid is null at getWiFiNetworkId");
            } else {
                List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
                if (wifiConfigurations != null) {
                    for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
                        if (!TextUtils.isEmpty(wifiConfiguration.SSID)
                                && ssid.equals(wifiConfiguration.SSID.replace("\"", ""))) {
                            return wifiConfiguration.networkId < 0 ? addWifiConfiguration()
                                    : wifiConfiguration.networkId;
                        }
                    }
                } else {
                    Logger.logError(logTag, "wifiConfigurations is null at getWiFiNetworkId");
                }
            }
        } else {
            Logger.logError(logTag, "mWifiManager is null at getWiFiNetworkId");
        }

        return addWifiConfiguration();
    }

    /**
     * Builds a hidden-SSID configuration whose key settings follow securityType, or, when a
     * password is given and a scan result with the same SSID has capabilities, the type
     * EasyConnectUtil derives from them. Returns the id from addNetwork or -1, and a successful
     * add is recorded as the selected index so removeWifiNetwork can delete that network later.
     */
    private int addWifiConfiguration() {
        int nRet = -1;

        // Prepare parameters
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        String passWord = password;
        String ssid = getSsid();
        int keyMgmt = securityType;

        if (wifiManager != null) {
            if ((ssid != null) && (ssid.length() > 0)) {

                List<ScanResult> results;

                if ((passWord != null) && (passWord.length() > 0)) {
                    // startScan is not awaited, so getScanResults returns whatever results are
                    // already available, which may predate this call.
                    wifiManager.startScan();
                    results = wifiManager.getScanResults();

                    // wifiからssidを探して、暗号化方式を取得
                    if ((results != null) && (results.size() > 0)) {
                        for (int i = 0; i < results.size(); i++) {
                            if (results.get(i).SSID.equals(ssid)) {
                                String secureCapability = results.get(i).capabilities;
                                if (!TextUtils.isEmpty(secureCapability)) {
                                    keyMgmt = EasyConnectUtil.getSecurityType(secureCapability);
                                }
                                break;
                            }
                        }
                    }

                } else {
                    // No password means an open network, overriding any securityType.
                    keyMgmt = 0;
                }

                wifiConfiguration.hiddenSSID = true;

                switch (keyMgmt) {
                case 0:
                    wifiConfiguration.SSID = '\"' + ssid + '\"';
                    wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    break;

                // In this and the following branches the password is non-empty, because an empty
                // or null password forced type 0 above.
                case 1:
                    wifiConfiguration.SSID = '\"' + ssid + '\"';
                    wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                    // WEP Key
                    if ((passWord.length() == 10 || passWord.length() == 26) && passWord.matches("[0-9A-Fa-f]*")) {
                        wifiConfiguration.wepKeys[0] = passWord;
                    } else {
                        wifiConfiguration.wepKeys[0] = '\"' + passWord + '\"';
                    }
                    wifiConfiguration.wepTxKeyIndex = 0;
                    break;

                case 2:
                    wifiConfiguration.SSID = '\"' + ssid + '\"';
                    wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    // A 64-hex-digit value is stored unquoted as a raw key; any other passphrase
                    // is quoted.
                    if (passWord.matches("[0-9A-Fa-f]{64}")) {
                        wifiConfiguration.preSharedKey = passWord;
                    } else {
                        wifiConfiguration.preSharedKey = '\"' + passWord + '\"';
                    }
                    break;

                default:
                    // Any other type, including the default 3, sets no key management or
                    // protocols, only the quoted SSID and the pre-shared key.
                    wifiConfiguration.SSID = '\"' + ssid + '\"';
                    if (passWord.matches("[0-9A-Fa-f]{64}")) {
                        wifiConfiguration.preSharedKey = passWord;
                    } else {
                        wifiConfiguration.preSharedKey = '\"' + passWord + '\"';
                    }
                    break;
                }
                nRet = wifiManager.addNetwork(wifiConfiguration);
                if (-1 != nRet) {
                    // An index still set at this point is only logged and then overwritten by the
                    // new id.
                    if (true == EasyConnectUtil.hasSelectedIndex()) {
                        Logger.logError(logTag, "isAddNetworkFlg is true at addWiFiConfiguration");
                    }
                    EasyConnectUtil.setSelectedIndex(nRet);
                }

                // The configuration is saved and updated whether or not addNetwork succeeded.
                wifiManager.saveConfiguration();
                wifiManager.updateNetwork(wifiConfiguration);

            } else {
                nRet = -1;
            }
        } else {
            nRet = -1;
        }

        return nRet;
    }

    /**
     * Returns 5 when the target enable was started, 0 when networkId is negative and only the
     * disable step ran, 1 without a WifiManager, and 4 when disabling or enabling failed.
     * networkSwitched is set as soon as disabling succeeds, even if the enable then fails, so
     * restoreWifiState will try to re-enable the previous network.
     */
    protected int changeWifiNetwork(int networkId, boolean bConnectSsid) {
        int nRet = 4;

        if (wifiManager != null) {
            if (disableWifiNetwork(bConnectSsid)) {
                networkSwitched = true;
                if (networkId >= 0) { // If networkId < 0, don't switch to any network
                    if (wifiManager.enableNetwork(networkId, true)) {
                        nRet = 5;
                    } else {
                        Logger.logError(logTag, "enableNetwork failed at changeWiFiNetwork");
                    }
                } else {
                    nRet = 0;
                }
            } else {
                Logger.logError(logTag, "disableWiFiNetwork failed at changeWiFiNetwork");
            }
        } else {
            Logger.logError(logTag, "mWifiManager is null at changeWiFiNetwork");
            nRet = 1;
        }

        return nRet;
    }

    /**
     * When restoring (bConnectSsid false) with an added network recorded, that network is removed
     * instead of disabling the current one. Otherwise the current network is disabled and, when
     * connecting, its id is saved as previousNetworkId; having no current network (id -1) counts
     * as success.
     */
    private boolean disableWifiNetwork(boolean bConnectSsid) {
        boolean bResult = true;

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            if (WifiP2pHelper.isWifiDirectConnected()) {
                // Turn off foreground
                ((EasyConnectActivity) getActivity()).stopNfcForeground();
            }

            if (!bConnectSsid && true == EasyConnectUtil.hasSelectedIndex()) {
                bResult = removeWifiNetwork();
            } else // Network switch or connect was specified
            {
                int netId = wifiInfo.getNetworkId();
                if (bConnectSsid) {
                    previousNetworkId = netId;
                }

                // disable only if wifi is connected to Network
                if (netId >= 0) {
                    if (wifiManager.disableNetwork(netId)) {
                        bResult = true;
                    } else {
                        bResult = false;
                        Logger.logError(logTag, "disableNetwork failed at disableWiFiNetwork");
                    }
                } else {
                    bResult = true;
                }
            }
        } else {
            bResult = false;
            Logger.logError(logTag, "info is null at disableWiFiNetwork");
        }

        return bResult;
    }

    /**
     * Removes only the network recorded by addWifiConfiguration; with none recorded it does
     * nothing and returns true. The index is cleared only after a successful remove, so a failed
     * remove keeps it for a later attempt.
     */
    protected boolean removeWifiNetwork() {
        boolean bResult = true;

        if (EasyConnectUtil.hasSelectedIndex()) {
            if (null == wifiManager) {
                bResult = false;
                Logger.logError(logTag, "mWifiManager is null at removeWiFiNetwork");

            } else {
                if (true == wifiManager.removeNetwork(EasyConnectUtil.getSelectedIndex())) {
                    if (!wifiManager.saveConfiguration()) {
                        Logger.logError(logTag, "saveConfiguration failed at disableWiFiNetwork");
                    }
                    EasyConnectUtil.setSelectedIndex(-1);
                } else {
                    bResult = false;
                    Logger.logError(logTag, "removeNetwork failed at disableWiFiNetwork");
                }
            }
        }
        return bResult;
    }

    private void startConnectCheck(int networkId) {
        connectChecker = new WifiConnectChecker(networkId);
        connectChecker.start();
    }

    /**
     * Outcome when the connect wait ends without a connection: 2 if cancel ran, otherwise 4.
     */
    final void onConnectCheckTimeout() {
        if (cancelled) {
            notifyResult(2);
        } else {
            notifyResult(4);
        }
    }

    /**
     * Only the reference is cleared here because the receiver has already stopped itself before
     * calling.
     */
    private void onConnected() {
        connectChecker = null;

        if (cancelled) {
            notifyResult(2);
        } else {
            notifyResult(0);
        }
    }

    private void startSettingCheck() {
        settingChecker = new WifiSettingChecker();
        settingChecker.start();
    }

    final void onSettingCheckTimeout() {
        if (cancelled) {
            notifyResult(2);
        } else {
            notifyResult(4);
        }
    }

    /**
     * Re-entering connectWifi resumes at the network step, because WiFi is now enabled and
     * wifiTurnedOn is true.
     */
    private void onWifiEnabled() {
        settingChecker = null;

        connectWifi();
    }

    /**
     * On API 21+ with an added network recorded and WiFi not turned on here, the added network is
     * removed and the previous one reconnected by the asynchronous off/on task. Otherwise the
     * added network is removed, the previous network re-enabled when one was disabled, and WiFi
     * switched off again if this code switched it on.
     */
    private void restoreWifiState() {
        if (wifiManager != null) {
            if (isLollipopOrLater() && EasyConnectUtil.hasSelectedIndex() && !wifiTurnedOn) {
                removeWifiNetwork();
                enableNetworkAsync(wifiManager, previousNetworkId);
            } else {
                removeWifiNetwork();

                if (networkSwitched && (previousNetworkId != -1)) {
                    wifiManager.enableNetwork(previousNetworkId, true);
                }

                if (wifiTurnedOn) {
                    wifiManager.setWifiEnabled(false);
                }
            }
        }
    }

    protected boolean isConnectedToNetwork(int savedNetworkId) {
        WifiInfo info;
        boolean isConnected = false;

        if (wifiManager != null) {
            info = wifiManager.getConnectionInfo();
            if (info != null) {
                if (savedNetworkId == info.getNetworkId()) {
                    isConnected = true;
                }

                // With no SSID the connect wait uses target -1, so this rule makes any connection
                // with info count as connected.
                if (TextUtils.isEmpty(getSsid()) && savedNetworkId == -1) {
                    isConnected = true;
                }
            }
        }

        return isConnected;
    }

    /**
     * Returns null when resources are unavailable, which callers check before show. The dialog can
     * be cancelled with the back key but not by touching outside, and its negative button and
     * cancel event are handed to listeners that hold this fragment.
     */
    protected ProgressDialog createProgressDialog(int nameId, int descId) {
        ProgressDialog progressDialog = null;

        Resources res = getResources();
        if (res != null) {
            String name = res.getString(nameId);
            String desc = res.getString(descId);

            progressDialog = new ProgressDialog(context);

            progressDialog.setTitle((name == null) ? "" : name);
            progressDialog.setMessage((desc == null) ? "" : desc);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true); // Back hard key is valid
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getString(R.string.confirm_dlg_negative_btn),
                    new SwitchNegativeListener(this));
            progressDialog.setOnCancelListener(new SwitchCancelListener(this));
        }

        return progressDialog;
    }

    @Override
    public void refreshContent() {
    }

    /**
     * The API 21 and 23 thresholds select the asynchronous restore path and the connectivity
     * broadcast respectively.
     */
    protected boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    protected boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * Waits up to 10 s for WiFi to report enabled; on the enabled state it unregisters itself and
     * cancels the timer before resuming connectWifi, so the next step runs only once.
     */
    public class WifiSettingChecker extends BroadcastReceiver {
        final ECWiFiSwitchFragment fragment = ECWiFiSwitchFragment.this;
        private CountDownTimer timer = null;

        private WifiSettingChecker() {
        }

        private void start() {
            context.registerReceiver(this, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
            timer = new WifiSettingCountdown(this, 10000L, 10000L);
            timer.start();
        }

        final void stop() {
            if (context != null) {
                context.unregisterReceiver(this);
            }
            if (timer != null) {
                timer.cancel();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    stop();
                    onWifiEnabled();
                }
            }
        }
    }

    /**
     * Waits up to 30 s for a WiFi connection to targetNetworkId, or to any network when the id is
     * -1 and no SSID is set.
     */
    public class WifiConnectChecker extends BroadcastReceiver {
        final ECWiFiSwitchFragment fragment = ECWiFiSwitchFragment.this;
        private CountDownTimer timer = null;
        private int targetNetworkId = -1;

        private WifiConnectChecker(int networkId) {
            targetNetworkId = networkId;
        }

        private void start() {
            // After connect to wifi, network state changes repeatedly
            if (isMarshmallowOrLater()) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                if (Logger.isTestMode()) {
                    intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                }
                context.registerReceiver(this, intentFilter);
            } else {
                context.registerReceiver(this, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
            }
            timer = new WifiConnectCountdown(this, 30000L, 30000L);
            timer.start();
        }

        final void stop() {
            if (context != null) {
                context.unregisterReceiver(this);
            }
            if (timer != null) {
                timer.cancel();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isMarshmallowOrLater()) {
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                    ConnectivityManager manager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                    if (networkInfo != null) {
                        String isConnected = "false";
                        if (networkInfo.isConnected()) {
                            isConnected = "true";
                        }
                        Logger.logDebug(logTag, "CONNECTIVITY_CHANGE - " + networkInfo.getTypeName()
                                + " : NetworkInfo.isConnected() return " + isConnected);
                        // Only an active WiFi network that is connected is checked against the
                        // target id; other network types are ignored.
                        if (networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                            if (isConnectedToNetwork(targetNetworkId)) {
                                this.stop();
                                onConnected();
                            }
                        }
                    }
                }

                if (Logger.isTestMode() && WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        NetworkInfo networkInfo = (NetworkInfo) bundle.getParcelable(WifiManager.EXTRA_NETWORK_INFO);
                        if (networkInfo != null) {
                            String isConnected = "false";
                            if (networkInfo.isConnected()) {
                                isConnected = "true";
                            }
                            Logger.logDebug(logTag,
                                    "NETWORK_STATE_CHANGED_ACTION : NetworkInfo.isConnected() return " + isConnected);
                        }
                    }
                }
            } else {
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        NetworkInfo networkInfo = (NetworkInfo) bundle.getParcelable(WifiManager.EXTRA_NETWORK_INFO);
                        if (networkInfo != null) {
                            // Before API 23 the network-state extra must reach CONNECTED and the
                            // current id must match the target.
                            if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)
                                    && isConnectedToNetwork(targetNetworkId)) {
                                stop();
                                onConnected();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the off/on task with a 10000 ms limit for WiFi to come back.
     */
    protected void enableNetworkAsync(WifiManager wifi_manager, int targetNetworkId) {
        new WifiRestoreTask(wifi_manager, targetNetworkId, 10000).activate();
    }

    /**
     * AsyncTask that turns WiFi off and on again, then reconnects to the given network.
     */
    protected class WifiRestoreTask extends PSMAsyncTask<Void, Void, Void> {
        private WifiManager wifiManager = null;
        private int networkId = -1;
        private int timeoutMs = 0;

        public WifiRestoreTask(WifiManager wifi_manager, int targetNetworkId, int timeOutMs) {
            wifiManager = wifi_manager;
            networkId = targetNetworkId;
            timeoutMs = timeOutMs;
        }

        @Override
        protected void onPreExecute() {

            // The off/on toggle is issued here, before doInBackground starts polling for WiFi to
            // return.
            if (wifiManager != null) {
                Logger.logDebug(logTag, "WiFi off -> on");
                if (wifiManager.setWifiEnabled(false) == false) {
                    Logger.logError(logTag, "setWifiEnabled(false) failed in WiFiRestoreAsync");
                }
                if (wifiManager.setWifiEnabled(true) == false) {
                    Logger.logError(logTag, "setWifiEnabled(true) failed in WiFiRestoreAsync");
                }
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Polls every 100 ms until WiFi is enabled, then enables the network; one failed
            // enable is retried on the next tick, so at most two attempts are made. It stops after
            // timeoutMs of sleep, e.g. 10000 ms allows 100 sleeps, or when interrupted.
            if (wifiManager != null) {
                int totalSleep = 0;
                int remainRetry = 1;

                while (true) {
                    if (wifiManager.isWifiEnabled()) {
                        if (wifiManager.enableNetwork(networkId, true) == true) {
                            Logger.logDebug(logTag, "enableNetwork success. NetworkId is " + networkId);
                            break;
                        } else {
                            Logger.logError(logTag, "enableNetwork failed in WiFiRestoreAsync. NetworkId is "
                                    + networkId);
                            if (remainRetry <= 0)
                                break;
                            remainRetry--;
                        }
                    }

                    // check WiFi Enabled Time out
                    if (timeoutMs <= totalSleep) {
                        Logger.logError(logTag, "WiFi Enabled check is time-up(" + totalSleep + "ms)");
                        break;
                    }

                    try {
                        Thread.sleep(100L);
                        totalSleep += 100;

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            }

            return null;
        }
    }
}
