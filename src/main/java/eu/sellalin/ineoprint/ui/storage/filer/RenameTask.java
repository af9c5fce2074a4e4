/*
 * Reports a MoveWorker's outcome through onFilesMoved, with null as the first argument and the
 * worker's failedFiles as the second, then calls the base class end.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * Delivers the result of a move: the items that failed to move (no new paths are reported).
 */
class RenameTask extends PSMRunnable {
    final FileFinder.MoveWorker worker;

    RenameTask(FileFinder.MoveWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.listener.onFilesMoved(null, worker.failedFiles);
        super.end();
    }
}
