/*
 * Connection-failure listener for the Google API client, holding the GoogleDocsAuthActivity it was
 * created for.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * GoogleDocsAuthConnectionListener
 *
 */
class GoogleDocsAuthConnectionListener implements GoogleApiClient.OnConnectionFailedListener {
	final GoogleDocsAuthActivity activity;
	
	/**
	 * 
	 * GoogleDocsAuthConnectionListener
	 * @param activity
	 * 
	 */
	GoogleDocsAuthConnectionListener(final GoogleDocsAuthActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 
	 * onConnectionFailed
	 * @param result
	 *
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
	}
}
