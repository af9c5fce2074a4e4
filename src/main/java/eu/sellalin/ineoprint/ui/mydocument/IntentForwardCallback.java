/*
 * Dialog listener that treats confirm and the back key alike, handing the data to the activity's
 * startIntentSave. Cancel does nothing.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.Intent;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class IntentForwardCallback implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    IntentForwardCallback(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object data) {
        // data must be an Intent, otherwise the cast throws ClassCastException.
        activity.startIntentSave((Intent) data);
    }

    @Override
    public void onCancel(Object data) {
    }

    @Override
    public void onBackKeyEvent(Object data) {
        activity.startIntentSave((Intent) data);
    }
}
