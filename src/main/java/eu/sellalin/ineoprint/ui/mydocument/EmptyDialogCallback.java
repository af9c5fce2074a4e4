/*
 * A dialog listener whose confirm, cancel and back handlers are all empty, so none of these events
 * causes any further work.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class EmptyDialogCallback implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    EmptyDialogCallback(MyDocumentActivity activity) {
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
