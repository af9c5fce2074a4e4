/*
 * Relays a dialog's cancel and back-key events to activity.dialogCallback, each tagged with
 * activity.dialogType, and ignores confirm.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class ItemCloseForwarder implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    ItemCloseForwarder(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object ignored) {
    }

    @Override
    public void onCancel(Object arg) {
        // With no callback registered, the event is dropped quietly.
        if (activity.dialogCallback != null) {
            // dialogType is read when the event fires, not when this listener is built.
            activity.dialogCallback.onDialogCancel(arg, activity.dialogType);
        }
    }

    @Override
    public void onBackKeyEvent(Object arg) {
        if (activity.dialogCallback != null) {
            // Back maps to onDialogDismissed rather than cancel, so the receiver can tell the two
            // apart.
            activity.dialogCallback.onDialogDismissed(arg, activity.dialogType);
        }
    }
}
