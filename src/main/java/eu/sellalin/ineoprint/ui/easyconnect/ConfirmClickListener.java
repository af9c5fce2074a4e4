/*
 * Dialog button handler that calls setupListeners on the settings screen, the same step
 * CancelDismissListener takes when the dialog is cancelled.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ECAbsPrintScanSetting setting;

    ConfirmClickListener(ECAbsPrintScanSetting eCAbsPrintScanSetting) {
        this.setting = eCAbsPrintScanSetting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.setting.setupListeners();
    }
}
