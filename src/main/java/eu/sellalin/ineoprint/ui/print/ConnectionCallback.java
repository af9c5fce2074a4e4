/*
 * Passes a finished connection check's status to a PrintJobTask, whose background loop polls the
 * two fields set here.
 */
package eu.sellalin.ineoprint.ui.print;

import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

class ConnectionCallback implements ProhibitCombHelper.ConnectionTask.Callback {
    final PrintJobTask task;

    ConnectionCallback(PrintJobTask t) {
        task = t;
    }

    @Override
    public void onFinished(int status, Object... param) {
        // The status is written first, and the volatile flag write that follows publishes it to
        // the polling thread.
        task.connectionStatus = status;
        task.connectionFinished = true;
    }
}
