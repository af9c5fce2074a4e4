/*
 * Clears the activity's nfcActive flag whenever the dialog this listener is attached to is
 * cancelled.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnCancelListener {
	final MailListAndBodyActivity activity;

	CancelDialogListener(MailListAndBodyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.nfcActive = false;
	}
}
