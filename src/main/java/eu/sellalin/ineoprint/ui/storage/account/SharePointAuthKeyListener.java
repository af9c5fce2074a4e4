/*
 * Back-key handler for the SharePoint sign-in dialog that stops the authentication thread and ends
 * the activity with code 0.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SharePointAuthKeyListener implements DialogInterface.OnKeyListener {
    final SharePointAuthActivity activity;

    SharePointAuthKeyListener(SharePointAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyInfo) {
        // 4 is KEYCODE_BACK and 1 is ACTION_UP, so only the release of a press acts. Returning
        // false leaves the key to the dialog too.
        if (keyCode == 4 && keyInfo.getAction() == 1) {
            if (this.activity.authThread != null) {
                this.activity.authThread.cancel();
            }
            this.activity.finishAuthentication(0);
        }
        return false;
    }
}
