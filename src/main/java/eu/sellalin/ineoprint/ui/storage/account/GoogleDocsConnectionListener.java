/*
 * Connection-failure listener for the Google API client used by the Google Docs account edit
 * fragment. It writes the failure's error message to the debug log.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

/**
 * GoogleDocsConnectionListener
 *
 */
class GoogleDocsConnectionListener implements GoogleApiClient.OnConnectionFailedListener {
	final GoogleDocsAccountEditFragment fragment;
	
	/**
	 * 
	 * GoogleDocsConnectionListener
	 * @param fragment
	 * 
	 */
	GoogleDocsConnectionListener(final GoogleDocsAccountEditFragment fragment){
		this.fragment = fragment;
	}
	
	/**
	 * 
	 * onConnectionFailed
	 * @param result
	 *
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// The message is logged under the GoogleDocsAccountEditFragment tag with a startAuth
		// prefix.
		SimpleLog.debugLog("GoogleDocsAccountEditFragment", "startAuth " + result.getErrorMessage());
	}
}
