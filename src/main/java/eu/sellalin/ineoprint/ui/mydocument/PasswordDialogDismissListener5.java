/*
 * Dialog button handler that, whichever button is pressed, empties every field of the password
 * dialog and then moves focus to an empty field.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.DialogInterface;

class PasswordDialogDismissListener5 implements DialogInterface.OnClickListener {

	final MyDocumentLockPasswordDialogFragment dialog;

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.clearAllFields();
		dialog.focusEmptyField();
	}

	PasswordDialogDismissListener5(MyDocumentLockPasswordDialogFragment fragment) {
		this.dialog = fragment;
	}
	
}
