/*
 * Clears the activity's nfcActive flag when any button of the dialog is clicked, whatever the
 * value of which.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
	final MailListAndBodyActivity activity;

	DismissDialogListener2(MailListAndBodyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.nfcActive = false;
	}
}
