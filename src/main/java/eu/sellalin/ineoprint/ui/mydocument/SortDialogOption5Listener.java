/*
 * Click handler for one sort option: highlights sortSizeButton2 and stores sort index 5 in the
 * sort dialog.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.view.View;

class SortDialogOption5Listener implements View.OnClickListener {

	final MyDocumentSortDialogFragment dialog;

	@Override
	public void onClick(View v) {
		dialog.highlightButton(dialog.sortSizeButton2);
		dialog.sortIndex = 5;
	}

	SortDialogOption5Listener(MyDocumentSortDialogFragment fragment) {
		this.dialog = fragment;
	}
	
}
