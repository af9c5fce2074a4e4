/*
 * Undoes the WiFi changes made for the scanner connection, using options that setRestoreOptions
 * must store before the inherited onCreate runs connectWifi. Depending on those options it either
 * removes the added network and turns WiFi off, or reconnects to a saved network id through the
 * parent's changeWifiNetwork and enableNetworkAsync helpers. Every outcome passes through
 * notifyResult, which reports state 0 to the print-setting listener or, for failure codes, removes
 * the added network and shows an error dialog whose button is handled by RestoreCancelListener.
 */
package eu.sellalin.ineoprint.ui.easyconnect.wifi;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * Fragment responsible to restore WiFi to the state that it was before it was asked to connect to the scanner.
 */
public class ECWiFiRestoreFragment extends ECWiFiSwitchFragment {
    private static final String logTag = ECWiFiRestoreFragment.class.getSimpleName();

    private boolean turnOffWifi = false;
    private boolean restoreNetwork = false;
    private int savedNetworkId = -1;

    public static ECWiFiRestoreFragment newInstance() {
        return new ECWiFiRestoreFragment();
    }

    @Override
    public String getScreenTitle() {
        return "ECWiFiRestoreFragment";
    }

    public void setRestoreOptions(boolean turnOffWifi, boolean restoreNetwork, int savedNetworkId) {
        this.turnOffWifi = turnOffWifi;
        this.restoreNetwork = restoreNetwork;
        this.savedNetworkId = savedNetworkId;

        context = mActivity;
    }

    @Override
    protected void notifyResult(int result) {
        resultReported = true;

        dismissProgress();

        // Codes 0 and 5 (an enable was started) and 2 (cancelled) all report state 0; any other
        // code removes the added network and shows the restore-failed dialog.
        switch (result) {
        case 0:
        case 5:
            if (mPrintSetting != null) {
                mPrintSetting.onStateChanged(0);
            } else {
                Logger.logError(logTag, "mWiFiRestoreEventListener is null at notifyResult");
            }
            break;
        case 2:
            if (mPrintSetting != null) {
                mPrintSetting.onStateChanged(0);
            } else {
                Logger.logError(logTag, "mWiFiRestoreEventListener is null at notifyResult");
            }
            break;
        default:
            removeWifiNetwork();
            onOptionSelected(R.string.ec_wifi_restore_failed_message);
            break;
        }
    }

    @Override
    protected void cancel() {
        super.cancel();

        dismissProgress();
        // super.cancel stops the checkers and already calls notifyResult(2), which dispatches to
        // this override; this line reports 2 again.
        notifyResult(2);
    }

    @Override
    protected void onOptionSelected(int msgId) {
        if (context != null) {
            mBgManager = new ErrorDialogHelper();
            mBgManager.showErrorDialogById(context, msgId, new RestoreCancelListener(this));
        }
    }

    @Override
    protected void connectWifi() {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            notifyResult(1);
            return;
        }

        // 1. If wifi has to be turned off, turn it off and report the result
        // 2. If the network has to be restored, reconnect to the saved network
        // Note: either 1 or 2 can happen but not both
        // 3. Otherwise nothing is done
        if (turnOffWifi) {
            if (wifiManager.isWifiEnabled()) {
                removeWifiNetwork();

                // The network added for the scanner is removed before WiFi is switched off, so it
                // does not stay configured on the device.
                if (wifiManager.setWifiEnabled(false)) {
                    notifyResult(0);
                } else {
                    notifyResult(4);
                }
            } else { // Nothing to restore
                notifyResult(0);
            }
        } else if (restoreNetwork) {
            // If already connected to the saved network then nothing to do
            if (EasyConnectUtil.isNetworkAvailable(context) && isConnectedToNetwork(savedNetworkId)) {
                notifyResult(0);
            } else if (isLollipopOrLater() && EasyConnectUtil.hasSelectedIndex()) {
                int nRet = changeWifiNetwork(-1, false);
                if (nRet == 0) {
                    enableNetworkAsync(wifiManager, savedNetworkId);
                }
                notifyResult(nRet);
            } else {
                // Disables the current network and enables the saved one directly; a started
                // enable returns 5, which notifyResult treats as done.
                notifyResult(changeWifiNetwork(savedNetworkId, false));
            }
        }
    }

    @Override
    protected boolean isConnectedToNetwork(int savedNetworkId) {
        WifiInfo info;
        boolean isConnected = false;

        if (wifiManager == null) {
            return false;
        }

        info = wifiManager.getConnectionInfo();

        if (info != null) {
            if (savedNetworkId == info.getNetworkId()) {
                isConnected = true;
            }
        }

        return isConnected;
    }

}
