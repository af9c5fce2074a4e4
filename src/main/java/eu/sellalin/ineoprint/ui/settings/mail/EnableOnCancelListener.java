/*
 * Dialog action for MailSettingActivity that re-enables the action button on tablets and does
 * nothing on other devices.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.content.DialogInterface;

class EnableOnCancelListener implements DialogInterface.OnClickListener
{
    final MailSettingActivity activity;

    EnableOnCancelListener(MailSettingActivity settingActivity)
    {
        activity = settingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (activity.isTablet()) {
            activity.actionButton.setEnabled(true);
        }
    }
}
