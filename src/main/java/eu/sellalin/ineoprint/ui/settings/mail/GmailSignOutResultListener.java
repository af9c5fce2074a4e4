/*
 * Result callback for a Gmail sign-out request. It casts the result to Status and writes the
 * status message to the debug log under the GmailAccountEdit tag.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

class GmailSignOutResultListener implements ResultCallback {
    final GmailAccountEdit activity;

    GmailSignOutResultListener(GmailAccountEdit editActivity) {
        this.activity = editActivity;
    }

    @Override
    public void onResult(Result result) {
        // The cast requires every result delivered here to be a Status.
        logSignOutStatus((Status) result);
    }

    public void logSignOutStatus(Status status) {
        SimpleLog.debugLog("GmailAccountEdit", "onResult of sign out " + status.getStatusMessage());
    }
}
