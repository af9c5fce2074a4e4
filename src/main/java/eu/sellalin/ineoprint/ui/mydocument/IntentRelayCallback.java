/*
 * Dialog listener that calls startDownloadDestination with the Intent data on every outcome, so
 * confirm, cancel and the back key all lead to the same next screen.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.Intent;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class IntentRelayCallback implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    IntentRelayCallback(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object data) {
        // Any data that is not an Intent fails the cast.
        activity.startDownloadDestination((Intent) data);
    }

    @Override
    public void onCancel(Object data) {
        activity.startDownloadDestination((Intent) data);
    }

    @Override
    public void onBackKeyEvent(Object data) {
        activity.startDownloadDestination((Intent) data);
    }
}
