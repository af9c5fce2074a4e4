/*
 * Dialog button handler that refreshes the settings view; CloseCancelListener runs the same
 * refresh when the dialog is cancelled instead.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.DialogInterface;

class CloseClickListener implements DialogInterface.OnClickListener {
    final ECAbsPrintScanSetting setting;

    CloseClickListener(ECAbsPrintScanSetting eCAbsPrintScanSetting) {
        this.setting = eCAbsPrintScanSetting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.setting.refreshView();
    }
}
