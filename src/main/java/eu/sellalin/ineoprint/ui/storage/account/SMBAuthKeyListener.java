/*
 * Back-key handler for the SMB dialog that ends SMBAuthActivity with a false result.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SMBAuthKeyListener implements DialogInterface.OnKeyListener {
    final SMBAuthActivity activity;

    SMBAuthKeyListener(SMBAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // 4 is KEYCODE_BACK and the action is not checked, so both the down and the up of one
        // press call finishWithResult. Returning false leaves the key to the dialog as well.
        if (keyCode == 4) {
            this.activity.finishWithResult(false);
        }
        return false;
    }
}
