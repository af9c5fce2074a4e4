/*
 * Runnable that clears the top fragment's selection, calls the activity's onSaveFinished, and then
 * calls end() on the PSMRunnable base, in that order.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class MailSettingCompletionTask extends PSMRunnable
{
    
    
    final MailSettingActivity activity;

    MailSettingCompletionTask(final MailSettingActivity act)
    {
        this.activity = act;
    }

    @Override
    public void run()
    {
        activity.topFragment.clearSelection();
        activity.onSaveFinished();
        super.end();
    }
}
