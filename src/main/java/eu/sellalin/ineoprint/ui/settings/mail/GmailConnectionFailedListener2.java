/*
 * Receives connection failures from the Google API client that startAuth registers on its fallback
 * path, and only logs the failure message under the Gmail edit fragment's tag.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

class GmailConnectionFailedListener2 implements GoogleApiClient.OnConnectionFailedListener {
    final GmailAccountEditFragment fragment;

    GmailConnectionFailedListener2(GmailAccountEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        SimpleLog.debugLog("GmailAccountEditFragment", "startAuth " + connectionResult.getErrorMessage());
    }
}
