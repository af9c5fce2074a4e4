/*
 * Calls onFinished on the DownloadWorker's listener, reading neither localPath nor sourceFile,
 * then calls the base class end.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * Posted when a download was cancelled.
 */
class UploadEndTask extends PSMRunnable {
    final FileFinder.DownloadWorker worker;

    UploadEndTask(FileFinder.DownloadWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.listener.onFinished();
        super.end();
    }
}
