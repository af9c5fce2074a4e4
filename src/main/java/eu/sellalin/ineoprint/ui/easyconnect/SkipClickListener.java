/*
 * Dialog button handler that calls updateUi on the settings screen; unlike the close and retry
 * handlers, it does not call refreshView.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.DialogInterface;

class SkipClickListener implements DialogInterface.OnClickListener {
    final ECAbsPrintScanSetting setting;

    SkipClickListener(ECAbsPrintScanSetting eCAbsPrintScanSetting) {
        this.setting = eCAbsPrintScanSetting;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.setting.updateUi();
    }
}
