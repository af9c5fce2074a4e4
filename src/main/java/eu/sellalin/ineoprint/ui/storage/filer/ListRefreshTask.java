/*
 * Picks the DeleteWorker's callback by its error field: a non-null error goes to onDeleteFailed
 * together with both item lists, otherwise onFilesDeleted gets the two lists alone; the task then
 * ends.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * Delivers the result of a delete: the removed items, the failed ones, and the error that stopped it.
 */
class ListRefreshTask extends PSMRunnable {
    final FileFinder.DeleteWorker worker;

    ListRefreshTask(FileFinder.DeleteWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        if (worker.error != null) {
            worker.listener.onDeleteFailed(worker.deletedFiles, worker.failedFiles, worker.error);
        } else {
            worker.listener.onFilesDeleted(worker.deletedFiles, worker.failedFiles);
        }
        super.end();
    }
}
