/*
 * Handles the button of the restore-failed dialog by clearing the fragment's dialog helper and
 * reporting state 1 to the print-setting listener when one is set.
 */
package eu.sellalin.ineoprint.ui.easyconnect.wifi;

import android.content.DialogInterface;

class RestoreCancelListener implements DialogInterface.OnClickListener {
    final ECWiFiRestoreFragment fragment;

    RestoreCancelListener(ECWiFiRestoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.mBgManager = null;

        if (fragment.mPrintSetting != null) {
            fragment.mPrintSetting.onStateChanged(1);
        }
    }

}
