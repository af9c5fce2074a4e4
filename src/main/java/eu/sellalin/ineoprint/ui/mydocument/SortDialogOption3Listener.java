package eu.sellalin.ineoprint.ui.mydocument;

import android.view.View;

class SortDialogOption3Listener implements View.OnClickListener {

	final MyDocumentSortDialogFragment dialog;

	@Override
	public void onClick(View v) {
		MyDocumentSortDialogFragment.access$28200(dialog, dialog.sortNameButton2);
		dialog.sortIndex = 3;
	}

	SortDialogOption3Listener(MyDocumentSortDialogFragment fragment) {
		this.dialog = fragment;
	}
	
}
