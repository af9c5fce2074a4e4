/*
 * Stores the tapped item's position in the static attachmentChoice. The attachment action listener
 * later reads it to choose between print, open, save or an integration app.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class DialogSelectionListener implements
        android.content.DialogInterface.OnClickListener {
    final MailListAndBodyActivity activity;

    DialogSelectionListener(
            MailListAndBodyActivity mailListAndBodyActivity) {
        activity = mailListAndBodyActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MailListAndBodyActivity.attachmentChoice = which;
    }

}
