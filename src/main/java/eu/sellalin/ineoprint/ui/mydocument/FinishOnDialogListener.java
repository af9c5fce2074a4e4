/*
 * Closes the activity when the user confirms the dialog or leaves it with the back key; a cancel
 * keeps the activity open. The parameter passed with each event is not used.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class FinishOnDialogListener implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    FinishOnDialogListener(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override // eu.sellalin.ineoprint.ui.storage.DialogUtil.DialogActionListener
    public void onConfirm(Object param) {
        this.activity.finish();
    }

    @Override // eu.sellalin.ineoprint.ui.storage.DialogUtil.DialogActionListener
    public void onCancel(Object param) {
    }

    @Override // eu.sellalin.ineoprint.ui.storage.DialogUtil.DialogActionListener
    public void onBackKeyEvent(Object param) {
        this.activity.finish();
    }
}
