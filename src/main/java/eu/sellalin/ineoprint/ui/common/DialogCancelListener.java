package eu.sellalin.ineoprint.ui.common;

import android.content.DialogInterface;

///////////////////////////////////////
// DialogCancelListener
///////////////////////////////////////
class DialogCancelListener implements DialogInterface.OnCancelListener {

	final FilerEncryptManager.EncryptProgressDialog owner; 
	
	DialogCancelListener(FilerEncryptManager.EncryptProgressDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the progress dialog is handled as a back press on the owning manager.
		owner.manager.onBackPressed();
	}
}
