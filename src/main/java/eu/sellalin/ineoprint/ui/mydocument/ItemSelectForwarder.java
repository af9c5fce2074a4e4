/*
 * Hands cancel and back-key events from a dialog on to activity.dialogCallback, together with the
 * activity's current dialogType; confirm is ignored.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class ItemSelectForwarder implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    ItemSelectForwarder(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object ignored) {
    }

    @Override
    public void onCancel(Object arg) {
        // Skips reporting when the activity has no callback registered.
        if (activity.dialogCallback != null) {
            // The dialogType value is taken at event time, so it reflects the current dialog.
            activity.dialogCallback.onDialogCancel(arg, activity.dialogType);
        }
    }

    @Override
    public void onBackKeyEvent(Object arg) {
        if (activity.dialogCallback != null) {
            // A back-key press becomes onDialogDismissed, not onDialogCancel.
            activity.dialogCallback.onDialogDismissed(arg, activity.dialogType);
        }
    }
}
