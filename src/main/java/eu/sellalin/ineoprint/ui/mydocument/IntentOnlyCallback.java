/*
 * Dialog listener in which only confirm acts, passing the data as an Intent to startIntentSave.
 * Cancel and the back key are ignored.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.Intent;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class IntentOnlyCallback implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    IntentOnlyCallback(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object data) {
        activity.startIntentSave((Intent) data);
    }

    @Override
    public void onCancel(Object data) {
    }

    @Override
    public void onBackKeyEvent(Object data) {
    }
}
