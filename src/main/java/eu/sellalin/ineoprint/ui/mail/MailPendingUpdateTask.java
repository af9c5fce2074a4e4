/*
 * Background task that passes its pending objects to printAndSend on the activity's print task, or
 * on the integration print task when no print task is set.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;

import java.util.ArrayList;

class MailPendingUpdateTask extends PSMAsyncTask {
    final MailListAndBodyActivity.MailHandler owner;

    MailPendingUpdateTask(MailListAndBodyActivity.MailHandler owner) {
        this.owner = owner;
    }

    @Override
    protected Object doInBackground(Object... params) {
        ArrayList<Object> args = this.getPendingObjectArray();
        // When both tasks are set only printTask gets the call; when neither is set nothing is
        // sent.
        if (owner.activity.printTask != null) {
            owner.activity.printTask.printAndSend(args);
        } else if (owner.activity.integrationPrintTask != null) {
            owner.activity.integrationPrintTask.printAndSend(args);
        }
        return null;
    }

    @Override
    protected void executePendingObject() {
        super.executePendingObject();
        ArrayList<Object> objects = this.getPendingObjectArray();
        if (objects.size() != 0) {
            ((BaseMailBodyActivity.ErrorDialogInfo)objects.get(0)).show();
        }
    }
}
