/*
 * Runnable that opens the soft keyboard for the password dialog's focusedEdit field when the
 * dialog still has an activity, then calls end().
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class PasswordFieldFocusTask extends PSMRunnable {

	final MyDocumentLockPasswordDialogFragment dialog;

	PasswordFieldFocusTask(MyDocumentLockPasswordDialogFragment fragment) {
		this.dialog = fragment;
	}

	@Override
	public void run() {
		Activity activity = dialog.getActivity();
		if (activity != null) {
			InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.showSoftInput(dialog.focusedEdit, 0);
		}
		// end() runs even when the activity is gone and no keyboard was requested.
		super.end();
	}
	
}
