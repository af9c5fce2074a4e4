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
        // The result is written first: setting the done flag ends the polling loop, which then
        // checks the result against RESULT_PENDING.
        task.connectionStatus = result;
        task.connectionDone = true;
    }
}
