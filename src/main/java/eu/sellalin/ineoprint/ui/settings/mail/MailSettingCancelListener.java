/*
 * Acts as a Validatable whose check cancels the mail save: it hides the activity's progress
 * dialog, cancels saveTask with interruption, and always reports valid.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import eu.sellalin.ineoprint.ui.common.Validatable;

class MailSettingCancelListener implements Validatable
{
    final MailSettingActivity activity;

    MailSettingCancelListener(final MailSettingActivity act)
    {
        this.activity = act;
    }

    @Override
    public boolean isValid()
    {
        activity.progressDialog.hide();
        activity.saveTask.cancel(true);
        return true;
    }
}
