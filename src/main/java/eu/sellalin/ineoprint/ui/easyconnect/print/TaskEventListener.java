package eu.sellalin.ineoprint.ui.easyconnect.print;

import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

/**
 * Bridges the connection task's callback into the wait loop of PrintJobTask.printFiles.
 */
class TaskEventListener implements ProhibitCombHelper.ConnectionTask.Callback {

    final PrintJobTask task;

    TaskEventListener(PrintJobTask task) {
        this.task = task;
    }

    @Override
    public void onFinished(int result, Object... params) {
        // Setting this ends the polling loop; the result is then checked against RESULT_PENDING.
        task.connectionDone = true;
        task.connectionStatus = result;
    }
}
