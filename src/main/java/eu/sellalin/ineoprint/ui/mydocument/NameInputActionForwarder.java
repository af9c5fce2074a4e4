/*
 * Passes input-dialog events on to the activity's dialogCallback with the activity's current
 * dialogType, and does nothing when the callback is null. onConfirmWithText becomes
 * onDialogConfirmWithText, onConfirm becomes onDialogCancel, and onCancel becomes
 * onDialogDismissed, so a confirm without text is reported to the callback as a cancel.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class NameInputActionForwarder implements DialogUtil.InputDialogCallback {
    final MyDocumentActivity activity;

    NameInputActionForwarder(MyDocumentActivity activity) {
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
