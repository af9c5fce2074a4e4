/*
 * Acts on the dialog shown after downloads finish. On confirm it keeps only the results without an
 * error and, depending on the activity's cooperation mode, sends them to printing or to the intent
 * app. On cancel or back it deletes all downloaded files through the download task, when one
 * exists.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;
import eu.sellalin.ineoprint.ui.storage.FileDownloader.DownloadResult;

import java.util.ArrayList;

class SelectionActionListener implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    SelectionActionListener(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override // eu.sellalin.ineoprint.ui.storage.DialogUtil.DialogActionListener
    @SuppressWarnings("unchecked")
    public void onConfirm(Object param) {
        if (this.activity.finderController != null) {
            // param must be an ArrayList of DownloadResult; anything else fails here or in the
            // loop below with ClassCastException.
            ArrayList<DownloadResult> resultList = (ArrayList) param;
            ArrayList<DownloadResult> list = new ArrayList<>();
            // Only results that finished without an error are passed on
            for (DownloadResult result : resultList) {
                if (result.error == null) {
                    list.add(result);
                }
            }
            // In any other cooperation mode, the filtered list is built but not used.
            if (this.activity.cooperationMode == MyDocumentActivity.CooperationMode.COOP_MODE_PRINT) {
                this.activity.executeDownloadedPrint(list);
            } else if (this.activity.cooperationMode == MyDocumentActivity.CooperationMode.COOP_MODE_INTENT_APP) {
                this.activity.handleIntentFiles(list);
            }
        }
    }

    @Override // eu.sellalin.ineoprint.ui.storage.DialogUtil.DialogActionListener
    public void onCancel(Object param) {
        if (this.activity.downloadTask != null) {
            this.activity.downloadTask.deleteAllFiles();
        }
    }

    @Override // eu.sellalin.ineoprint.ui.storage.DialogUtil.DialogActionListener
    public void onBackKeyEvent(Object param) {
        if (this.activity.downloadTask != null) {
            this.activity.downloadTask.deleteAllFiles();
        }
    }
}
