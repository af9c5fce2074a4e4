/*
 * Dialog listener whose confirm, cancel and back-key handlers all do nothing, so every outcome of
 * the dialog it is attached to is ignored.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class InertCallback implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    InertCallback(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object data) {
    }

    @Override
    public void onCancel(Object data) {
    }

    @Override
    public void onBackKeyEvent(Object data) {
    }
}
