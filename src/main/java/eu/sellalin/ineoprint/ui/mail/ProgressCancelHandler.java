/*
 * Closes the deleting dialog and clears the activity's reference to it. It then cancels the search
 * task with interruption if that task exists and is not already cancelled. It returns true on
 * every path.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.ui.common.Validatable;

class ProgressCancelHandler implements Validatable
{
  ProgressCancelHandler(MailListAndBodyActivity mailListAndBodyActivity)
  {
    activity = mailListAndBodyActivity;
    
  } 

  final MailListAndBodyActivity activity;

  @Override
  public boolean isValid()
  {
    // deletingDialog is dismissed without a null check, so it must be showing when this handler
    // runs.
    activity.deletingDialog.dismiss();
    activity.deletingDialog = null;

    if ((activity.searchTask != null) && (!activity.searchTask.isCancelled()))
    {
      activity.searchTask.cancel(true);
      if ((MailListAndBodyActivity.userLeft) || (!MailListAndBodyActivity.normalList))
        return true;
    }

    return true;
  }
}
