/*
 * Closes the tag error dialog through the activity's dismissTagErrorDialog when its button is
 * clicked, matching the cancel path.
 */
package eu.sellalin.ineoprint.ui.common;

import android.content.DialogInterface;

class TagErrorOkListener implements DialogInterface.OnClickListener {
	final PSMActivity activity;
	
	TagErrorOkListener(final PSMActivity aOuterActivity) {
		activity = aOuterActivity;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int id) {
    	activity.dismissTagErrorDialog();
    }
    
}
