/*
 * Button of the auth error dialog; it clears the fragment's dialog helper, then reports result 1
 * so the flow can move on.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.content.DialogInterface;

class ResetDialogListener implements DialogInterface.OnClickListener {
    final ECAuthMfpFragment fragment;

    ResetDialogListener(ECAuthMfpFragment that) {
        fragment = that;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.mBgManager = null;
        fragment.notifyResult(1);
    }
}
