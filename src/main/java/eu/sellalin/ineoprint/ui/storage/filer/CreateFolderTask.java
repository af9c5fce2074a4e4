/*
 * Picks the callback by the worker's folderNode. With a node, onFolderLoaded gets the node,
 * folders and files; without one, onFolderContentsLoaded gets worker.source as a Folder instead.
 * Either way, end() follows.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.storage.Folder;
/**
 * Delivers a folder's new listing, for a tree node or for a plain folder. The lists are null when the folder could not be listed.
 */
class CreateFolderTask extends PSMRunnable {
    final FileFinder.UpdateListWorker worker;

    CreateFolderTask(FileFinder.UpdateListWorker worker) {
        this.worker = worker;
    }

    @Override
    public void run() {
        if (worker.folderNode != null) {
            worker.listener.onFolderLoaded(worker.folderNode, worker.folders, worker.files);
        } else {
            // worker.source must be a Folder here, or the cast throws ClassCastException.
            worker.listener.onFolderContentsLoaded((Folder) worker.source, worker.folders, worker.files);
        }
        super.end();
    }
}
