/*
 * Click handler for one sort option: highlights sortDayButton2 and stores sort index 1 in the sort
 * dialog.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.view.View;

class SortDialogOption1Listener implements View.OnClickListener {

	final MyDocumentSortDialogFragment dialog;

	@Override
	public void onClick(View v) {
		dialog.highlightButton(dialog.sortDayButton2);
		dialog.sortIndex = 1;
	}

	SortDialogOption1Listener(MyDocumentSortDialogFragment fragment) {
		this.dialog = fragment;
	}
	
}
