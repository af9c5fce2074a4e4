/*
 * Refreshes the settings view when a dialog is cancelled; RetryClickListener runs the same refresh
 * for a button press.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.DialogInterface;

class RetryCancelListener implements DialogInterface.OnCancelListener {
    final ECAbsPrintScanSetting setting;

    RetryCancelListener(ECAbsPrintScanSetting eCAbsPrintScanSetting) {
        this.setting = eCAbsPrintScanSetting;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.setting.refreshView();
    }
}
