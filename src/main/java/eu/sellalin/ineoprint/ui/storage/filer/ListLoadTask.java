/*
 * Reports the DeleteWorker's deleted and failed items through onFilesDeleted, without reading
 * worker.error, then calls the base class end.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * Posted when a delete was cancelled: reports the items removed before the cancel.
 */
class ListLoadTask extends PSMRunnable {
    final FileFinder.DeleteWorker worker;

    ListLoadTask(FileFinder.DeleteWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.listener.onFilesDeleted(worker.deletedFiles, worker.failedFiles);
        super.end();
    }
}
