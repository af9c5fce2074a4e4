/*
 * Dialog button handler that refreshes the settings view, the same step RetryCancelListener runs
 * when the dialog is cancelled.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final ECAbsPrintScanSetting setting;

    RetryClickListener(ECAbsPrintScanSetting eCAbsPrintScanSetting) {
        this.setting = eCAbsPrintScanSetting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.setting.refreshView();
    }
}
