/*
 * Refreshes the settings view when a dialog is cancelled, so closing by cancel ends the same way
 * as CloseClickListener's button.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.DialogInterface;

class CloseCancelListener implements DialogInterface.OnCancelListener {
    final ECAbsPrintScanSetting setting;

    CloseCancelListener(ECAbsPrintScanSetting eCAbsPrintScanSetting) {
        this.setting = eCAbsPrintScanSetting;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.setting.refreshView();
    }
}
