/*
 * Runnable that rebuilds the activity's current dialog by removing and reshowing dialogId, then
 * clears leftHelper and ends the task.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class RefreshDialogTask extends PSMRunnable {
    final MyDocumentActivity activity;

    RefreshDialogTask(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(activity.dialogId);
        activity.showDialog(activity.dialogId);
        activity.leftHelper = null;
        super.end();
    }
}
