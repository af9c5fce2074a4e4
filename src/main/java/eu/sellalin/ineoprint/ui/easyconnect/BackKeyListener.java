/*
 * Dialog key handler that cancels the easy-connect flow the same way ActionClickListener does, but
 * only for key code 4; other keys are passed on.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final EasyConnectBase easyConnectBase;

    BackKeyListener(EasyConnectBase easyConnectBase) {
        this.easyConnectBase = easyConnectBase;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != 4) {
            return false;
        }
        // Both the down and the up event of that key are consumed, so the cancel runs only once,
        // on release.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return true;
        }
        this.easyConnectBase.showCancelMessage();
        this.easyConnectBase.cancelFragment();
        return true;
    }
}
