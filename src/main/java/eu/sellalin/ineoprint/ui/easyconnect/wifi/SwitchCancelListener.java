/*
 * Forwards a cancelled dialog to the fragment's cancel method, so cancelling ends the same way as
 * the negative button in SwitchNegativeListener.
 */
package eu.sellalin.ineoprint.ui.easyconnect.wifi;

import android.content.DialogInterface;

class SwitchCancelListener implements DialogInterface.OnCancelListener {

    final ECWiFiSwitchFragment fragment;

    SwitchCancelListener(ECWiFiSwitchFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.fragment.cancel();
    }
}
