/*
 * No button of the registration prompt; it still stores the MFP, with copies 0, so the selection
 * step is skipped.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.content.DialogInterface;

class SkipRegisterListener implements DialogInterface.OnClickListener {
    final ECAuthMfpFragment fragment;

    SkipRegisterListener(ECAuthMfpFragment that) {
        fragment = that;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.registerMfp(0);
    }
}
