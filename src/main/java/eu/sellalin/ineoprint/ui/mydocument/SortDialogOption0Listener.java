package eu.sellalin.ineoprint.ui.mydocument;

import android.view.View;

class SortDialogOption0Listener implements View.OnClickListener {

	final MyDocumentSortDialogFragment dialog;

	@Override
	public void onClick(View v) {
		MyDocumentSortDialogFragment.access$28200(dialog, dialog.sortDayButton1);
		dialog.sortIndex = 0;
	}

	SortDialogOption0Listener(MyDocumentSortDialogFragment fragment) {
		this.dialog = fragment;
	}
	
}
