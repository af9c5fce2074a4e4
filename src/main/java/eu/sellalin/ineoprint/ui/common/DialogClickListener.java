/*
 * Routes any click on the progress dialog to the enclosing manager's back-press handling, ignoring
 * which button was pressed and the dialog passed in.
 */
package eu.sellalin.ineoprint.ui.common;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {

	final FilerEncryptManager.EncryptProgressDialog dialog;

	DialogClickListener(FilerEncryptManager.EncryptProgressDialog dialogInterface) {
		this.dialog = dialogInterface;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.dialog.manager.onBackPressed();
	}

}
