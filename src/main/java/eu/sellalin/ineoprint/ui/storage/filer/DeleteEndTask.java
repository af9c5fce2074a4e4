/*
 * Runs the end of a search request: tells the SearchWorker's listener through onFinished that it
 * is over, then calls the base class end.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * Posted when a search was cancelled.
 */
class DeleteEndTask extends PSMRunnable {
    final FileFinder.SearchWorker worker;

    DeleteEndTask(FileFinder.SearchWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.listener.onFinished();
        super.end();
    }
}
