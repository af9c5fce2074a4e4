/*
 * Reacts to a download dialog closing without a confirm. Both cancel and dismiss call
 * cancelDownload on the activity's download task and then clear the finder controller's processing
 * flag if the controller exists. Both confirm callbacks are empty.
 */
package eu.sellalin.ineoprint.ui.mydocument;

class ReloadOnConfirmListener implements MyDocumentActivity.DialogCallback {
    final MyDocumentActivity activity;

    ReloadOnConfirmListener(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogCancel(Object param, MyDocumentActivity.CreateDialogType dialogType) {
        // The task is dereferenced directly, so the activity must hold a download task whenever
        // this dialog can be cancelled.
        this.activity.downloadTask.cancelDownload();
        if (this.activity.finderController != null) {
            this.activity.finderController.setProcessing(false);
        }
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogDismissed(Object param, MyDocumentActivity.CreateDialogType dialogType) {
        this.activity.downloadTask.cancelDownload();
        // The controller check guards only the flag reset; the download is cancelled either way.
        if (this.activity.finderController != null) {
            this.activity.finderController.setProcessing(false);
        }
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogConfirm(Object param, MyDocumentActivity.CreateDialogType dialogType) {
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogConfirmWithText(String text, Object param, MyDocumentActivity.CreateDialogType dialogType) {
    }
}
