/*
 * Cancel listener for the search progress dialog: any cancellation, including the Cancel button,
 * stops the fragment's search.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class OnDialogCancelListener implements android.content.DialogInterface.OnCancelListener {

	final SearchProgressHelper owner;

	OnDialogCancelListener(SearchProgressHelper helper){
		owner = helper;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		owner.fragment.stopSearch();
	}

}
