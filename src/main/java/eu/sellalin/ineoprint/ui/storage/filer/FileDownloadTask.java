/*
 * Passes the GetListWorker's folder2 and hasMore values to its listener's onFolderStatusChanged,
 * then calls the base class end; both fields are read only when the task runs.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * Delivers the result of a folder delete: the tree node and whether the folder was removed.
 */
class FileDownloadTask extends PSMRunnable {
    final FileFinder.GetListWorker worker;

    FileDownloadTask(FileFinder.GetListWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.listener.onFolderStatusChanged(worker.folder2, worker.hasMore);
        super.end();
    }
}
