/*
 * On validation, closes the progress dialog. If a delete-selected task exists and is not already
 * cancelled, it cancels that task with interruption. It always returns true.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.ui.common.Validatable;

class BackPressCancelHandler implements Validatable
{
  BackPressCancelHandler(MailListAndBodyActivity mailListAndBodyActivity)
  {
    activity = mailListAndBodyActivity;

  }

  final MailListAndBodyActivity activity;

  @Override
  public boolean isValid() {
    activity.dismissProgressDialog();
    if ((activity.deleteSelectedTask != null) && (!activity.deleteSelectedTask.isCancelled()))
    {
      activity.deleteSelectedTask.cancel(true);
    } 
    return true;
  }
}
