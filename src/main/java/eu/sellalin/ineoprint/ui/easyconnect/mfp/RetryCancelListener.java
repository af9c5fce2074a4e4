/*
 * Reopens the auth dialog of its AuthCallback when the attached dialog is cancelled, so backing
 * out of the caution dialog still leads to input.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.content.DialogInterface;

class RetryCancelListener implements DialogInterface.OnCancelListener {
    final MfpAuthController.AuthCallback authCallback;

    RetryCancelListener(MfpAuthController.AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.authCallback.openAuthDialog();
    }
}
