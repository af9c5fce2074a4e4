/*
 * Passes cancel and back-key events from a dialog to activity.dialogCallback with the activity's
 * current dialogType, and does nothing on confirm.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class ItemEventForwarder implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    ItemEventForwarder(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object ignored) {
    }

    @Override
    public void onCancel(Object arg) {
        // A null callback means the event is simply not reported.
        if (activity.dialogCallback != null) {
            // The type sent is whatever dialogType holds at this moment, so a later dialog can
            // change it.
            activity.dialogCallback.onDialogCancel(arg, activity.dialogType);
        }
    }

    @Override
    public void onBackKeyEvent(Object arg) {
        if (activity.dialogCallback != null) {
            // The back key is reported as a dismissal, kept distinct from an explicit cancel.
            activity.dialogCallback.onDialogDismissed(arg, activity.dialogType);
        }
    }
}
