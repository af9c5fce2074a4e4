/*
 * Hands the SearchWorker's found folders, found files and keywords to its listener in one
 * onSearchResults call, then calls the base class end.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * Delivers the folders and files a search found.
 */
class DeleteTask extends PSMRunnable {
    final FileFinder.SearchWorker worker;

    DeleteTask(FileFinder.SearchWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        worker.listener.onSearchResults(worker.foundFolders, worker.foundFiles, worker.keywords);
        super.end();
    }
}
