/*
 * Forwards each input-dialog event to whatever dialogCallback the activity holds at that moment,
 * along with the activity's dialogType; with no callback the event is dropped. Confirming with
 * text reaches onDialogConfirmWithText, while a plain confirm arrives as onDialogCancel and a
 * cancel arrives as onDialogDismissed.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class ListItemActionForwarder implements DialogUtil.InputDialogCallback {
    final MyDocumentActivity activity;

    ListItemActionForwarder(MyDocumentActivity activity) {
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
