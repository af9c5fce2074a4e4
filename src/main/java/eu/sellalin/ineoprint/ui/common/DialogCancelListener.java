package eu.sellalin.ineoprint.ui.common;

import android.content.DialogInterface;

///////////////////////////////////////
// DialogCancelListener
///////////////////////////////////////
class DialogCancelListener implements DialogInterface.OnCancelListener {

	final ProgressHost.ProgressOwner owner; 
	
	DialogCancelListener(ProgressHost.ProgressOwner owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the progress dialog is reported to the owner's outer object.
		owner.outer.onProgressCancel();
	}
}
