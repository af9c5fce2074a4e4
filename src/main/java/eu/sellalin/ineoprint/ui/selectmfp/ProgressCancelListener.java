package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

/**
 * Forwards a cancel of the progress dialog to the activity's onWifiRestored.
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final MfpSettingsLoader loader;

    ProgressCancelListener(MfpSettingsLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.loader.activity.onWifiRestored();
    }
}
