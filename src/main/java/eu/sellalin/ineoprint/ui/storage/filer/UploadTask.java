/*
 * Reports a DownloadWorker's result through onFileDownloaded: localPath is passed only when
 * succeeded is set, null otherwise. sourceFile is cast to DownloadableFile, so any other type
 * throws ClassCastException here.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
/**
 * Delivers a downloaded file's local path (null when the download failed).
 */
class UploadTask extends PSMRunnable {
    final FileFinder.DownloadWorker worker;

    UploadTask(FileFinder.DownloadWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.listener.onFileDownloaded(worker.succeeded ? worker.localPath : null, (DownloadableFile) worker.sourceFile);
        super.end();
    }
}
