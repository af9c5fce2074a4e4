/*
 * Handles the outcome of a dialog tied to an upload that the activity's copy helper runs.
 * Cancelling or dismissing the dialog shows a cancel progress dialog and then asks the helper to
 * cancel the upload. Confirm actions do nothing.
 */
package eu.sellalin.ineoprint.ui.mydocument;

class ClearSelectionDialogListener implements MyDocumentActivity.DialogCallback {
    final MyDocumentActivity activity;

    ClearSelectionDialogListener(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogCancel(Object param, MyDocumentActivity.CreateDialogType dialogType) {
        this.activity.showCancelProgressDialog();
        this.activity.copyHelper.cancelUpload();
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogDismissed(Object param, MyDocumentActivity.CreateDialogType dialogType) {
        // The cancel steps run only when a copy helper exists; with none, a dismissal does
        // nothing.
        if (this.activity.copyHelper != null) {
            this.activity.showCancelProgressDialog();
            this.activity.copyHelper.cancelUpload();
        }
    }

    /**
     * Confirm and confirm-with-text are no-ops for this dialog.
     */
    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogConfirm(Object param, MyDocumentActivity.CreateDialogType dialogType) {
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogConfirmWithText(String text, Object param, MyDocumentActivity.CreateDialogType dialogType) {
    }
}
