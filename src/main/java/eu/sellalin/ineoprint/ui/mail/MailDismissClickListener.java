/*
 * Dialog button listener that ignores which button was pressed and starts the activity's print
 * flow on any click.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class MailDismissClickListener implements DialogInterface.OnClickListener {
    final MailListAndBodyActivity activity;

    MailDismissClickListener(MailListAndBodyActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startPrintFlow();
    }
}
