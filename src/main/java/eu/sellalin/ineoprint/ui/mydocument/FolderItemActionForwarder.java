/*
 * Relays input-dialog events to the activity's current dialogCallback, tagging each with the
 * activity's current dialogType, and drops them when no callback is set. Text confirmation goes to
 * onDialogConfirmWithText, a plain confirm is delivered as onDialogCancel, and a cancel is
 * delivered as onDialogDismissed.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class FolderItemActionForwarder implements DialogUtil.InputDialogCallback {
    final MyDocumentActivity activity;

    FolderItemActionForwarder(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override // eu.sellalin.ineoprint.ui.storage.DialogUtil.InputDialogCallback
    public void onConfirmWithText(String text, Object param) {
        if (this.activity.dialogCallback != null) {
            this.activity.dialogCallback.onDialogConfirmWithText(text, param, this.activity.dialogType);
        }
    }

    @Override // eu.sellalin.ineoprint.ui.storage.DialogUtil.InputDialogCallback
    public void onConfirm(Object param) {
        if (this.activity.dialogCallback != null) {
            this.activity.dialogCallback.onDialogCancel(param, this.activity.dialogType);
        }
    }

    @Override // eu.sellalin.ineoprint.ui.storage.DialogUtil.InputDialogCallback
    public void onCancel(Object param) {
        if (this.activity.dialogCallback != null) {
            this.activity.dialogCallback.onDialogDismissed(param, this.activity.dialogType);
        }
    }
}
