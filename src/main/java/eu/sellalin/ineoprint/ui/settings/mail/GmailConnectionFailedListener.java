/*
 * Connection-failure callback for the Google API client used by GmailAccountEdit; it keeps that
 * activity and takes no action on the ConnectionResult it receives.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

class GmailConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
    final GmailAccountEdit activity;

    GmailConnectionFailedListener(GmailAccountEdit editActivity) {
        this.activity = editActivity;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }
}
