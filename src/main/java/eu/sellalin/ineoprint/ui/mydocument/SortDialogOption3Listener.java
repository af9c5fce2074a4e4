/*
 * Click handler for one sort option: highlights sortNameButton2 and stores sort index 3 in the
 * sort dialog.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.view.View;

class SortDialogOption3Listener implements View.OnClickListener {

	final MyDocumentSortDialogFragment dialog;

	@Override
	public void onClick(View v) {
		dialog.highlightButton(dialog.sortNameButton2);
		dialog.sortIndex = 3;
	}

	SortDialogOption3Listener(MyDocumentSortDialogFragment fragment) {
		this.dialog = fragment;
	}
	
}
