/*
 * Handles the positive button of the switch dialog. It first clears the fragment's mBgManager
 * reference. Then, only if mScanSetting is set, it reports the fragment's wifiTurnedOn,
 * networkSwitched and previousNetworkId values through onWiFiState, with 1 as the last argument.
 */
package eu.sellalin.ineoprint.ui.easyconnect.wifi;

import android.content.DialogInterface;

class SwitchConfirmListener implements DialogInterface.OnClickListener {

    final ECWiFiSwitchFragment fragment;

    SwitchConfirmListener(ECWiFiSwitchFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.mBgManager = null;
        if (fragment.mScanSetting != null){
            fragment.mScanSetting.onWiFiState(fragment.wifiTurnedOn, fragment.networkSwitched, fragment.previousNetworkId, 1);
        }
    }
}
