/*
 * Dialog listener that forwards each outcome to the activity's dialogCallback with the current
 * dialogType: confirm goes to onDialogConfirm, cancel to onDialogCancel, and the back key to
 * onDialogDismissed.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class ListForwardCallback implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    ListForwardCallback(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object data) {
        // All three handlers do nothing while dialogCallback is null.
        if (activity.dialogCallback != null) {
            activity.dialogCallback.onDialogConfirm(data, activity.dialogType);
        }
    }

    @Override
    public void onCancel(Object data) {
        if (activity.dialogCallback != null) {
            activity.dialogCallback.onDialogCancel(data, activity.dialogType);
        }
    }

    @Override
    public void onBackKeyEvent(Object data) {
        if (activity.dialogCallback != null) {
            activity.dialogCallback.onDialogDismissed(data, activity.dialogType);
        }
    }
}
