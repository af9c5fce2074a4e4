/*
 * Button listener for the SharePoint sign-in dialog that stops any running authentication thread
 * and ends the activity with code 0, the same outcome as the back key in
 * SharePointAuthKeyListener.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.content.DialogInterface;

class SharePointAuthPositiveListener implements DialogInterface.OnClickListener {
    final SharePointAuthActivity activity;

    SharePointAuthPositiveListener(SharePointAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // authThread is null until authentication has started, so the cancel is skipped then.
        if (this.activity.authThread != null) {
            this.activity.authThread.cancel();
        }
        this.activity.finishAuthentication(0);
    }
}
