/*
 * Routes a dialog's three outcomes for the activity. Confirm passes the String in
 * activity.dialogData to showEvernoteEditNameDialog. Cancel and back both finish with the
 * activity's current intent.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class ActivityRestoreCallback implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    ActivityRestoreCallback(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object ignored) {
        // A non-String dialogData makes this cast throw ClassCastException.
        activity.showEvernoteEditNameDialog((String) activity.dialogData);
    }

    @Override
    public void onCancel(Object ignored) {
        activity.finishWithSaveResult(activity.getIntent());
    }

    @Override
    public void onBackKeyEvent(Object ignored) {
        activity.finishWithSaveResult(activity.getIntent());
    }
}
