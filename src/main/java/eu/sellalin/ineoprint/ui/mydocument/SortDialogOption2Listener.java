/*
 * Click handler for one sort option: highlights sortNameButton1 and stores sort index 2 in the
 * sort dialog.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.view.View;

class SortDialogOption2Listener implements View.OnClickListener {

	final MyDocumentSortDialogFragment dialog;

	@Override
	public void onClick(View v) {
		dialog.highlightButton(dialog.sortNameButton1);
		dialog.sortIndex = 2;
	}

	SortDialogOption2Listener(MyDocumentSortDialogFragment fragment) {
		this.dialog = fragment;
	}
	
}
