/*
 * Click handler for one sort option: highlights sortDayButton1 and stores sort index 0 in the sort
 * dialog.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.view.View;

class SortDialogOption0Listener implements View.OnClickListener {

	final MyDocumentSortDialogFragment dialog;

	@Override
	public void onClick(View v) {
		dialog.highlightButton(dialog.sortDayButton1);
		dialog.sortIndex = 0;
	}

	SortDialogOption0Listener(MyDocumentSortDialogFragment fragment) {
		this.dialog = fragment;
	}
	
}
