/*
 * Turns a Back key event on the progress dialog into a cancel and consumes it, which fires any
 * cancel listener; other keys pass through unhandled.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ProgressKeyListener implements DialogInterface.OnKeyListener {
    final EasyConnectBase owner;

    ProgressKeyListener(EasyConnectBase owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.cancel();
            return true;
        } else {
            return false;
        }
    }
}
