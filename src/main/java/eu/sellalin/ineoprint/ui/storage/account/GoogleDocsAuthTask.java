/*
 * Worker for GoogleDocsAuthActivity that finishes authentication, and logs an error first when
 * either stored token is null.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

class GoogleDocsAuthTask extends PSMRunnable {
    final GoogleDocsAuthActivity activity;

    GoogleDocsAuthTask(GoogleDocsAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Both branches call finishAuthentication. The only difference is the error log when
        // accessToken or refreshToken is missing.
        if (this.activity.accessToken != null && this.activity.refreshToken != null) {
            this.activity.finishAuthentication();
        } else {
            SimpleLog.errorLog("GoogleDocsAuthActivity", "mAccessToken or mRefreshToken is null");
            this.activity.finishAuthentication();
        }
        // end() runs after finishAuthentication on either branch.
        super.end();
    }
}
