/*
 * Forwards a click on the "add account" row to the host activity's add listener, when one is
 * attached.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.view.View;

class AddAccountClickListener implements View.OnClickListener {
    final MailSettingsFragment fragment;

    AddAccountClickListener(MailSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.addListener != null) {
            fragment.addListener.onAddClick();
        }
    }
}
