/*
 * Yes button of the support-confirmation prompt; it starts authentication through startAuth, which
 * applies its registry and network checks.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.content.DialogInterface;

class StartAuthListener implements DialogInterface.OnClickListener {
    final ECAuthMfpFragment fragment;

    StartAuthListener(ECAuthMfpFragment that) {
        fragment = that;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.startAuth();
    }
}
