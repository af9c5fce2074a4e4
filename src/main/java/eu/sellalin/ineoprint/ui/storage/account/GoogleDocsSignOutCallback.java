package eu.sellalin.ineoprint.ui.storage.account;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

/**
 * Helper class to log the result of the Google Docs sign-out operation.
 */
class GoogleDocsSignOutCallback implements ResultCallback {
	final GoogleDocsAuthActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity the owning activity
	 */
	GoogleDocsSignOutCallback(GoogleDocsAuthActivity activity) {
		this.activity = activity;
	}
	
	/** 
	 * Called when the sign-out operation completes
	 * @param result: the result of the operation.
	 */
	@Override
	public void onResult(Result result) {
		// Assumes the sign-out result is always a Status; any other Result type throws
		// ClassCastException here.
		logSignOutResult((Status)result);
	}
	
	/**
	 * Write the result of the operation to log
	 * 
	 * @param result: the result of the operation.
	 */
	public void logSignOutResult(Status result) {
		// Logs under the activity's tag, so sign-out results appear next to the activity's own
		// entries.
		SimpleLog.debugLog("GoogleDocsAuthActivity", "onResult of sign out " + result.getStatusMessage());
	}
}
