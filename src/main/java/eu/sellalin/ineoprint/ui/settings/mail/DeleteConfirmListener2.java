/*
 * Mirrors the delete-confirmation checkbox into the fragment's deleteConfirm field, which
 * savePreferences later writes to the stored preferences.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.widget.CompoundButton;

class DeleteConfirmListener2 implements CompoundButton.OnCheckedChangeListener {
    final MailSettingsFragment fragment;

    DeleteConfirmListener2(MailSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.deleteConfirm = isChecked;
    }
}
