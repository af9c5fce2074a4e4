/*
 * Back-key handler for the registration prompt, treated like its no button: releasing back
 * registers the MFP with copies 0, so it is stored but not selected.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.content.DialogInterface;
import android.view.KeyEvent;

class SkipRegisterKeyListener implements DialogInterface.OnKeyListener {
    final ECAuthMfpFragment fragment;

    SkipRegisterKeyListener(ECAuthMfpFragment that) {
        fragment = that;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back events are consumed on both down and up, but registration runs only on up, so it
        // runs once; other keys are passed on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (KeyEvent.ACTION_UP == event.getAction()) {
                fragment.registerMfp(0);
            }
        } else {
            ret = false;
        }
        return ret;
    }
}
