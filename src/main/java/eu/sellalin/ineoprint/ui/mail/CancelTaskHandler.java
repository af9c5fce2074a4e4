/*
 * Validatable that stops the mail body screen's running work: it closes the progress dialog,
 * cancels the activity's delete task with interruption unless it is already cancelled, and then
 * always reports true.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.ui.common.Validatable;

/**
 * ダイアログキャンセル&タスク中断。
 */
class CancelTaskHandler implements Validatable {

    final MailBodyActivity activity;

    CancelTaskHandler(MailBodyActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean isValid() {
        this.activity.dismissProgressDialog();
        if (this.activity.deleteTask != null
                && this.activity.deleteTask.isCancelled() == false) {
            this.activity.deleteTask.cancel(true);
        }
        return true;
    }
}
