/*
 * Opens the auth dialog of its AuthCallback on any button click, and MfpAuthController's caution
 * dialog uses it for OK.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final MfpAuthController.AuthCallback authCallback;

    RetryClickListener(MfpAuthController.AuthCallback authCallback) {
        this.authCallback = authCallback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        authCallback.openAuthDialog();
    }

}
