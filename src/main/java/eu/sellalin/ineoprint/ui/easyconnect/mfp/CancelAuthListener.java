/*
 * Cancel button of the support-confirmation prompt; it reports result 2 to the auth fragment
 * without starting authentication.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.content.DialogInterface;

class CancelAuthListener implements DialogInterface.OnClickListener {
    final ECAuthMfpFragment fragment;

    CancelAuthListener(ECAuthMfpFragment that) {
        fragment = that;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.notifyResult(2);
    }
}
