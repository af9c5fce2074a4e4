/*
 * OK-button handler for the password dialog: it copies each visible field's text into the dialog,
 * submits it, and on success reports to the listener and closes the dialog.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.view.View;

class PasswordOkListener implements View.OnClickListener {

	final MyDocumentLockPasswordDialogFragment dialog;

	@Override
	public void onClick(View v) {
		// Stays 2 unless submitPassword() returns true, and only 0 leads to the listener call and
		// dismissal; otherwise the dialog stays open.
		int result = 2;
		// Fields that are not shown leave the matching stored password untouched.
		if (MyDocumentLockPasswordDialogFragment.isEditTextShown(dialog.oldPasswordEdit)) {
			dialog.oldPassword = dialog.oldPasswordEdit.getEditableText().toString();
		}
		
		if (MyDocumentLockPasswordDialogFragment.isEditTextShown(dialog.newPasswordEdit)) {
			dialog.newPassword = dialog.newPasswordEdit.getEditableText().toString();
		}
		
		if (MyDocumentLockPasswordDialogFragment.isEditTextShown(dialog.confirmPasswordEdit)) {
			dialog.newPasswordConfirm = dialog.confirmPasswordEdit.getEditableText().toString();
		}
		
		if (dialog.submitPassword()) {
			result = 0;
		}
		
		if (result == 0) {
			if (dialog.listener != null) {
				dialog.listener.onResult(dialog.startMode, result, dialog.newPassword, dialog.resultBundle);
			}
            dialog.dismiss();
		}
	}

	PasswordOkListener(MyDocumentLockPasswordDialogFragment fragment) {
		this.dialog = fragment;
	}
	
}
