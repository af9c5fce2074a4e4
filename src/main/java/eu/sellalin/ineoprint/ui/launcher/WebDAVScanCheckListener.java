/*
 * Checkbox listener that passes every change of the password box straight to the WebDAV settings
 * dialog.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.widget.CompoundButton;

/**
 * The "protect with password" box of the WebDAV scan settings turns the user and password fields
 * on and off.
 */
class WebDAVScanCheckListener implements CompoundButton.OnCheckedChangeListener {
    final WebDAVScanSettingDialog dialog;

    WebDAVScanCheckListener(WebDAVScanSettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The checked state is passed as is, so checking enables and unchecking disables the
        // fields on every toggle.
        dialog.applyAuthEnabled(checked);
    }
}
