/*
 * Show listener that moves focus to the field the WebDAV settings dialog chose, if any, once it is
 * visible.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.content.DialogInterface;

/**
 * Puts the focus into the first field to fill once the WebDAV scan settings dialog shows.
 */
class WebDAVScanShowListener implements DialogInterface.OnShowListener {
    final WebDAVScanSettingDialog dialog;

    WebDAVScanShowListener(WebDAVScanSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // focusField may be null; focus then stays wherever the dialog placed it.
        if (dialog.focusField != null) {
            dialog.focusField.requestFocus();
        }
    }
}
