/*
 * Button listener for the rename error dialog. It restarts the save flow by calling
 * requestSaveFile with the activity's intent, reaching the activity through the RenameItemListener
 * it holds.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.DialogInterface;

class RenameRetryClickListener implements DialogInterface.OnClickListener {
    final RenameItemListener listener;

    RenameRetryClickListener(RenameItemListener listener) {
        this.listener = listener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.listener.activity.requestSaveFile(this.listener.activity.getIntent());
    }
}
