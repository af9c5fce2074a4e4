/*
 * Stores the clicked item's index in the static saveIndex, which OpenMailListener later reads to
 * pick an attachment name.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class SelectionChoiceListener implements DialogInterface.OnClickListener {
	final MailListAndBodyActivity activity;

	SelectionChoiceListener(MailListAndBodyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MailListAndBodyActivity.saveIndex = which;
	}
}
