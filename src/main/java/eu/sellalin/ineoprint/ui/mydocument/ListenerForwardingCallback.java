/*
 * Forwards an input dialog's results to activity.dialogCallback, each together with the activity's
 * current dialogType. Confirmed text goes to onDialogConfirmWithText. A confirm without text is
 * reported as a cancel, and onCancel is reported as a dismissal.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class ListenerForwardingCallback implements DialogUtil.InputDialogCallback {
    final MyDocumentActivity activity;

    ListenerForwardingCallback(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirmWithText(String inputText, Object arg) {
        // With no callback set, the typed text is discarded.
        if (activity.dialogCallback != null) {
            activity.dialogCallback.onDialogConfirmWithText(inputText, arg, activity.dialogType);
        }
    }

    @Override
    public void onConfirm(Object arg) {
        if (activity.dialogCallback != null) {
            // The text-less confirm is routed through onDialogCancel.
            activity.dialogCallback.onDialogCancel(arg, activity.dialogType);
        }
    }

    @Override
    public void onCancel(Object arg) {
        if (activity.dialogCallback != null) {
            // onCancel reaches the receiver as onDialogDismissed.
            activity.dialogCallback.onDialogDismissed(arg, activity.dialogType);
        }
    }
}
