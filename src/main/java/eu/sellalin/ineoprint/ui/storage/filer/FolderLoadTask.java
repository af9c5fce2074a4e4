/*
 * Hands the GetRootListWorker's root and listing to its listener, then ends the task; on failure
 * the root still goes out, but with null folder and file lists, so null is how the listener learns
 * of failure.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * Delivers the root folder's listing; null lists when listing failed.
 */
class FolderLoadTask extends PSMRunnable {
    final FileFinder.GetRootListWorker worker;

    FolderLoadTask(FileFinder.GetRootListWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        if (worker.succeeded) {
            worker.listener.onFolderContentsLoaded(worker.root, worker.folders, worker.files);
        } else {
            worker.listener.onFolderContentsLoaded(worker.root, null, null);
        }
        super.end();
    }
}
