/*
 * Handles the end of a download dialog. Cancelling or dismissing it cancels the activity's
 * download task and, when a finder controller exists, turns the controller's processing flag off.
 */
package eu.sellalin.ineoprint.ui.mydocument;

class ReloadOnCancelListener implements MyDocumentActivity.DialogCallback {
    final MyDocumentActivity activity;

    ReloadOnCancelListener(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogCancel(Object param, MyDocumentActivity.CreateDialogType dialogType) {
        // downloadTask is used without a null check, so a download task must be set while this
        // dialog can be cancelled.
        this.activity.downloadTask.cancelDownload();
        if (this.activity.finderController != null) {
            this.activity.finderController.setProcessing(false);
        }
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogDismissed(Object param, MyDocumentActivity.CreateDialogType dialogType) {
        this.activity.downloadTask.cancelDownload();
        if (this.activity.finderController != null) {
            this.activity.finderController.setProcessing(false);
        }
    }

    /**
     * The confirm variants are no-ops; only cancel and dismiss stop the download.
     */
    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogConfirm(Object param, MyDocumentActivity.CreateDialogType dialogType) {
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogConfirmWithText(String text, Object param, MyDocumentActivity.CreateDialogType dialogType) {
    }
}
