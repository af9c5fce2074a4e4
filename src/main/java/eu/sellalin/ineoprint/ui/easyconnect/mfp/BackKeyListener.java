/*
 * Key listener for the support-confirmation prompt. Releasing the back key reports result 2 to the
 * auth fragment, which is the same code its cancel button sends.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final ECAuthMfpFragment fragment;

    BackKeyListener(ECAuthMfpFragment that) {
        fragment = that;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean ret = true;
        // Back key events are consumed on both down and up, but only the up event reports, so one
        // press reports once; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (KeyEvent.ACTION_UP == event.getAction()) {
                fragment.notifyResult(2);
            }
        } else {
            ret = false;
        }
        return ret;
    }
}
