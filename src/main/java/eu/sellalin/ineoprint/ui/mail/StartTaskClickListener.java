/*
 * Starts a fresh DeleteTask for the activity's mail account on a button press, but only while
 * BitmapFactoryControl reports no run in progress. The task is stored in activity.deleteTask,
 * where CancelTaskHandler can later cancel it.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.ui.common.service.BitmapFactoryControl;

class StartTaskClickListener implements DialogInterface.OnClickListener {
    final MailBodyActivity activity;

    StartTaskClickListener(MailBodyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (BitmapFactoryControl.isRunning() == false) {
            this.activity.deleteTask = this.activity.new DeleteTask();
            this.activity.deleteTask.setMailAccount(this.activity.mailAccount);
            this.activity.deleteTask.activate(new Void[]{});
        }
    }
}
