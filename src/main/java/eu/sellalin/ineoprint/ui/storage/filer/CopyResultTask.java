/*
 * Wraps a FileFinder.CopyWorker. When run, it hands the worker's copiedPaths and failedFiles, as
 * they stand at that moment, to onFilesMoved and then calls end().
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * Delivers the paths of the copies made and the items that failed to copy.
 */
class CopyResultTask extends PSMRunnable {
    final FileFinder.CopyWorker worker;

    CopyResultTask(FileFinder.CopyWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.listener.onFilesMoved(worker.copiedPaths, worker.failedFiles);
        super.end();
    }
}
