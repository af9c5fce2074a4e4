/*
 * Validation callback for cancelling: it dismisses the progress dialog and cancels the activity's
 * delete task before always accepting.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.ui.common.Validatable;

class MailCancelHandler implements Validatable {
    final MailListAndBodyActivity activity;

    MailCancelHandler(MailListAndBodyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isValid() {
        activity.dismissProgressDialog();
        // The null and isCancelled checks leave a missing or already cancelled task untouched.
        if (activity.deleteCurrentTask != null && !activity.deleteCurrentTask.isCancelled()) {
            activity.deleteCurrentTask.cancel(true);
        }
        return true;
    }
}
