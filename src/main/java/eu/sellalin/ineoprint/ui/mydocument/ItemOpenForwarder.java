/*
 * Forwards a dialog's cancel and back-key events to activity.dialogCallback along with the
 * activity's current dialogType; confirm has no effect.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class ItemOpenForwarder implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    ItemOpenForwarder(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object ignored) {
    }

    @Override
    public void onCancel(Object arg) {
        // When no callback is set, the cancel is dropped without error.
        if (activity.dialogCallback != null) {
            // dialogType is looked up on each event rather than captured when this listener is
            // constructed.
            activity.dialogCallback.onDialogCancel(arg, activity.dialogType);
        }
    }

    @Override
    public void onBackKeyEvent(Object arg) {
        if (activity.dialogCallback != null) {
            // Back is reported through onDialogDismissed, separately from onDialogCancel.
            activity.dialogCallback.onDialogDismissed(arg, activity.dialogType);
        }
    }
}
