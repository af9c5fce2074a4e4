/*
 * Back handler for AccountSettingActivity: it hides the progress dialog, asks the save task to
 * cancel, finishes the activity and reports true.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import eu.sellalin.ineoprint.ui.common.Validatable;

class AccountSettingBackHandler implements Validatable
{
    final AccountSettingActivity activity;

    AccountSettingBackHandler(AccountSettingActivity settingActivity)
    {
        activity = settingActivity;
    }

    @Override
    public boolean isValid()
    {
        activity.progressDialog.hide();
        activity.saveTask.cancel(true);
        activity.finish();
        return true;
    }
}
