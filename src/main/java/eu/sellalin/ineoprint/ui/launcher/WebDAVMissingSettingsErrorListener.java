/*
 * OK handler of a WebDAV settings error that reopens the scan settings dialog through the setting
 * activity; the invalid-port and invalid-characters listeners reuse it.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.content.DialogInterface;

/**
 * OK of the "user name or password missing" error: the settings dialog opens again with the
 * values entered (the retained view keeps them).
 */
class WebDAVMissingSettingsErrorListener implements DialogInterface.OnClickListener {
    final WebDAVScanSettingDialog dialog;

    /**
     * Keeps the settings dialog the error belongs to.
     */
    WebDAVMissingSettingsErrorListener(WebDAVScanSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        KMLauncherSettingActivity.showScanSettingDialog();
    }
}
