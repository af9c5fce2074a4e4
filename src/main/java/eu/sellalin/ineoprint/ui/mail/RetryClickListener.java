/*
 * Button listener that hands every press, whatever its index, to the activity's handleNoSelection.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
    final MailBodyActivity activity;

    RetryClickListener(MailBodyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.handleNoSelection();
    }
}
