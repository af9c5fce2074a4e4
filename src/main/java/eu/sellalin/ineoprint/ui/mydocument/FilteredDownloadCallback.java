/*
 * Dialog listener for download results. Confirming passes only the error-free results on to the
 * host activity. Cancelling or pressing back asks the activity's download task to delete all its
 * files.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;
import eu.sellalin.ineoprint.ui.storage.FileDownloader;

import java.util.ArrayList;

class FilteredDownloadCallback implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    FilteredDownloadCallback(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object data) {
        // Nothing is forwarded while the activity has no finder controller.
        if (activity.finderController != null) {
            ArrayList results = (ArrayList) data;
            ArrayList successResults = new ArrayList();

            // data must be an ArrayList of FileDownloader.DownloadResult, and an entry with a null
            // error counts as a success; for example, three results with one error forward two.
            for (FileDownloader.DownloadResult item : (ArrayList<FileDownloader.DownloadResult>) results) {
                if (item.error == null) {
                    successResults.add(item);
                }
            }
            activity.handleIntentFiles(successResults);
        }
    }

    @Override
    public void onCancel(Object data) {
        // Both cancel and back do nothing when no download task is set.
        if (activity.downloadTask != null) {
            activity.downloadTask.deleteAllFiles();
        }
    }

    @Override
    public void onBackKeyEvent(Object data) {
        if (activity.downloadTask != null) {
            activity.downloadTask.deleteAllFiles();
        }
    }
}
