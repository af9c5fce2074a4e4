/*
 * Task run for GmailAccountEdit: it logs an error when the access or refresh token is null, calls
 * finishAuthentication in both cases, then calls end().
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

class GmailTokenCheckTask extends PSMRunnable {
    final GmailAccountEdit activity;

    GmailTokenCheckTask(GmailAccountEdit editActivity) {
        activity = editActivity;
    }

    @Override
    public void run() {
        if (activity.accessToken == null || activity.refreshToken == null) {
            SimpleLog.errorLog("GmailAccountEdit", "mAccessToken or mRefreshToken is null");
            activity.finishAuthentication();
        } else {
            activity.finishAuthentication();
        }
        end();
    }
}
