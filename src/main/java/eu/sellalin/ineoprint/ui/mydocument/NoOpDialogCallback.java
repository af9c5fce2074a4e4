/*
 * A dialog listener with empty confirm, cancel and back handlers, so whichever way the dialog
 * ends, the activity is left unchanged.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class NoOpDialogCallback implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    NoOpDialogCallback(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object ignored) {
    }

    @Override
    public void onCancel(Object ignored) {
    }

    @Override
    public void onBackKeyEvent(Object ignored) {
    }
}
