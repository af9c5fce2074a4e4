/*
 * Yes button of the registration prompt; it registers the authenticated MFP with copies 1, making
 * it the selected device.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.content.DialogInterface;

class RegisterConfirmListener implements DialogInterface.OnClickListener {
    final ECAuthMfpFragment fragment;

    RegisterConfirmListener(ECAuthMfpFragment that) {
        fragment = that;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.registerMfp(1);
    }
}
