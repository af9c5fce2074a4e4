/*
 * Calls onFinished on the GetListWorker's listener with no result attached, then calls the base
 * class end; no other worker state is read.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * Posted when a folder delete was cancelled.
 */
class FileDownloadEndTask extends PSMRunnable {
    final FileFinder.GetListWorker worker;

    FileDownloadEndTask(FileFinder.GetListWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.listener.onFinished();
        super.end();
    }
}
