/*
 * Negative-button handler for the search progress dialog: it cancels the dialog, which then fires
 * the dialog's cancel listener.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class OnDialogCancelClickListener implements android.content.DialogInterface.OnClickListener{

	final SearchProgressHelper owner;

	OnDialogCancelClickListener(SearchProgressHelper helper){
		owner = helper;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
