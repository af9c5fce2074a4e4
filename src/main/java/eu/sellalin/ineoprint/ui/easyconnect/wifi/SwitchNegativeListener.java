/*
 * Handles the negative button by calling the fragment's cancel method, the same action
 * SwitchCancelListener takes when the dialog is cancelled.
 */
package eu.sellalin.ineoprint.ui.easyconnect.wifi;

import android.content.DialogInterface;

class SwitchNegativeListener implements DialogInterface.OnClickListener {

    final ECWiFiSwitchFragment fragment;

    SwitchNegativeListener(ECWiFiSwitchFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.fragment.cancel();
    }
}
