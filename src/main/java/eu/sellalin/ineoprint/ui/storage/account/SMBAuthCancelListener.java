/*
 * Dialog button listener for SMBAuthActivity that ends the activity through
 * finishWithResult(false) for whichever button is clicked.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.content.DialogInterface;

class SMBAuthCancelListener implements DialogInterface.OnClickListener {
    final SMBAuthActivity activity;

    SMBAuthCancelListener(SMBAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finishWithResult(false);
    }
}
