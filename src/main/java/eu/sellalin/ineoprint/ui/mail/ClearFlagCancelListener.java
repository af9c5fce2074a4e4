/*
 * When its dialog is cancelled, for example by back or a tap outside it, clears the held
 * activity's nfcMode flag.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class ClearFlagCancelListener implements DialogInterface.OnCancelListener {
    final MailBodyActivity activity;

    ClearFlagCancelListener(MailBodyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.nfcMode = false;
    }
}
