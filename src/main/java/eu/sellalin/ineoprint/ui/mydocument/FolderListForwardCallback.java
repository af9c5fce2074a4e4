/*
 * Dialog listener that relays cancel and back-key events to the activity's dialogCallback, tagged
 * with the activity's current dialogType, and ignores confirm.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class FolderListForwardCallback implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    FolderListForwardCallback(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object data) {
    }

    @Override
    public void onCancel(Object data) {
        // Skipped when no dialogCallback is registered. Back maps to onDialogDismissed, not
        // onDialogCancel.
        if ((activity.dialogCallback != null)) {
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
