/*
 * Closes the tag error dialog through the activity's dismissTagErrorDialog when the dialog is
 * cancelled, the same as pressing OK.
 */
package eu.sellalin.ineoprint.ui.common;

import android.content.DialogInterface;

class TagErrorCancelListener implements DialogInterface.OnCancelListener {
	final PSMActivity activity;
	
	TagErrorCancelListener(final PSMActivity aOuterActivity) {
		activity = aOuterActivity;
	}
	
    @Override
    public void onCancel(DialogInterface dialog) {
    	activity.dismissTagErrorDialog();
    }
}
