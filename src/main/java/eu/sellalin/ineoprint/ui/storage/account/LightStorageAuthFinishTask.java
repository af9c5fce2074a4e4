/*
 * Final step of the light storage sign-in, run through the activity's AuthResultTask. On success
 * it hands the parsed tokens back to the caller in the launching intent; otherwise it reports code
 * 2. In both cases it closes the activity.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.content.Intent;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.Logger;

class LightStorageAuthFinishTask extends PSMRunnable {
    final LightStorageWebViewClient webClient;

    LightStorageAuthFinishTask(LightStorageWebViewClient client) {
        this.webClient = client;
    }

    @Override
    public void run() {
        // resultCode is set by analyzeAuthRedirect in LightStorageWebViewClient, where 0 is the
        // success value.
        if (this.webClient.activity.resultCode == 0) {
            Intent accessUriIntent = this.webClient.activity.getIntent();
            // The extras go onto the intent that started the activity, and that intent is returned
            // as the result data.
            accessUriIntent.putExtra("extra_approval_code",
                    this.webClient.activity.authRequest.authCode);
            accessUriIntent.putExtra("extra_access_token",
                    this.webClient.activity.authRequest.accessToken);
            accessUriIntent.putExtra("extra_refresh_token",
                    this.webClient.activity.authRequest.refreshToken);
            accessUriIntent.putExtra("extra_available_limit",
                    this.webClient.activity.authRequest.expiryMillis);
            accessUriIntent.putExtra("extra_redirect_uri",
                    this.webClient.activity.authRequest.redirectUri);
            // -1 is Activity.RESULT_OK.
            this.webClient.activity.setResult(-1, accessUriIntent);
        } else {
            Logger.logError("LightStorageAuthActivity",
                    "refreshAuthorization() result not SUCCESS");
            this.webClient.activity.setResult(2);
        }
        // finish and end run on both branches.
        this.webClient.activity.finish();
        super.end();
    }
}
