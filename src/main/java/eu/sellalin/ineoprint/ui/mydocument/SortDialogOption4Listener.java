/*
 * Click handler for one sort option: highlights sortSizeButton1 and stores sort index 4 in the
 * sort dialog.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.view.View;

class SortDialogOption4Listener implements View.OnClickListener {

	final MyDocumentSortDialogFragment dialog;

	@Override
	public void onClick(View v) {
		dialog.highlightButton(dialog.sortSizeButton1);
		dialog.sortIndex = 4;
	}

	SortDialogOption4Listener(MyDocumentSortDialogFragment fragment) {
		this.dialog = fragment;
	}
	
}
