/*
 * Calls onFinished on the GetRootListWorker's listener without its root or lists, unlike
 * FolderLoadTask, which delivers them; then calls the base class end.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * Posted when a root listing was cancelled: the request has ended without a result.
 */
class RootListCancelledTask extends PSMRunnable {
    final FileFinder.GetRootListWorker worker;

    RootListCancelledTask(FileFinder.GetRootListWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.listener.onFinished();
        super.end();
    }
}
