/*
 * Makes releasing the back key on the progress dialog act like its cancel button: it updates the
 * dialog message and calls onWifiRestored, and it passes every other key on.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;
import android.view.KeyEvent;

import eu.sellalin.ineoprint.R;

class CancelKeyListener implements DialogInterface.OnKeyListener {

    final MfpSelectPresenter outer;

    CancelKeyListener(MfpSelectPresenter outer) {
        this.outer = outer;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        // The back key's down event is consumed and nothing else is done, so the cancel runs once
        // per press, on release.
        if (event.getAction() != KeyEvent.ACTION_UP) {
            return true;
        }
        if (outer.progressDialog != null) {
            outer.progressDialog.setMessage(outer.activity.getString(R.string.dlg_message_cancel));
        }
        outer.activity.onWifiRestored();
        return true;
    }
}
