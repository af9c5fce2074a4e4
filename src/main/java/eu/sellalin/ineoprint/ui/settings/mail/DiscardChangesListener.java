/*
 * Dialog action in MailSettingActivity that discards unsaved edits: on tablets it disables the
 * action button, ends any open action mode, then calls showChosenAccountEditor.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.content.DialogInterface;

class DiscardChangesListener implements DialogInterface.OnClickListener
{
    final MailSettingActivity activity;

    DiscardChangesListener(MailSettingActivity settingActivity)
    {
        activity = settingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (activity.isTablet()) {
            activity.actionButton.setEnabled(false);
        }
        if (activity.actionMode != null) {
            activity.actionMode.finish();
        }
        activity.showChosenAccountEditor();
    }
}
