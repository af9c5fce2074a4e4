/*
 * Calls setupListeners on the settings screen when its dialog is cancelled, the same step
 * ConfirmClickListener takes on a button press.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.DialogInterface;

class CancelDismissListener implements DialogInterface.OnCancelListener {
    final ECAbsPrintScanSetting setting;

    CancelDismissListener(ECAbsPrintScanSetting eCAbsPrintScanSetting) {
        this.setting = eCAbsPrintScanSetting;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.setting.setupListeners();
    }
}
