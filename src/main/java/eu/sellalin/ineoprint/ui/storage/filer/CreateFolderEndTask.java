/*
 * When run, calls onFinished on the UpdateListWorker's listener, passing no listing data, then
 * calls end(); it reads nothing else from the worker.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * Posted when a folder listing was cancelled.
 */
class CreateFolderEndTask extends PSMRunnable {
    final FileFinder.UpdateListWorker worker;

    CreateFolderEndTask(FileFinder.UpdateListWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.listener.onFinished();
        super.end();
    }
}
