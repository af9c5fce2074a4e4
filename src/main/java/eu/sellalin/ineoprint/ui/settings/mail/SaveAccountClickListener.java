/*
 * Dialog action in MailSettingActivity: it ends the given action mode, deletes the pending
 * account's record from AccountDatabase, then calls onSaveFinished and rebuilds the options menu.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.content.DialogInterface;
import android.view.ActionMode;

class SaveAccountClickListener implements DialogInterface.OnClickListener
{
    final MailSettingActivity activity;
    final ActionMode actionMode;

    SaveAccountClickListener(MailSettingActivity settingActivity, ActionMode mode)
    {
        activity = settingActivity;
        actionMode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        actionMode.finish();
        AccountDatabase.getInstance(activity.context).deleteAccount(activity.pendingAccount.getRecordId());
        activity.onSaveFinished();
        activity.invalidateOptionsMenu();
    }
}
