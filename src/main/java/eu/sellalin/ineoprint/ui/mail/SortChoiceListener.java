/*
 * Stores the clicked item's index in the static printChoice field on MailListAndBodyActivity and
 * does nothing else.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class SortChoiceListener implements DialogInterface.OnClickListener {
	final MailListAndBodyActivity activity;

	SortChoiceListener(MailListAndBodyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MailListAndBodyActivity.printChoice = which;
	}
}
