/*
 * Button handler that only closes the dialog it belongs to. The click never uses the captured
 * activity reference.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class DismissDialogListener3 implements
        android.content.DialogInterface.OnClickListener {
    final MailListAndBodyActivity activity;

    DismissDialogListener3(
            MailListAndBodyActivity mailListAndBodyActivity) {
        activity = mailListAndBodyActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
