/*
 * Runnable that starts authentication on the activity's session. It marks authStarted when the
 * call returns without throwing. On KMAppAuthException the activity returns RESULT_CANCELED with
 * an empty Intent and finishes.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.app.Activity;
import android.content.Intent;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

/**
 * DropboxAuthTask
 *
 */
class DropboxAuthTask extends PSMRunnable {
	final DropboxAuthActivity activity;
	
	/**
	 * 
	 * DropboxAuthTask
	 * @param activity
	 * 
	 */
	DropboxAuthTask(final DropboxAuthActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 
	 * run
	 * 
	 */
	@Override
	public void run() {
		SimpleLog.debugLog("DropboxAuthActivity", "onCreate post runIn");
		try {
			activity.session.startAuthentication(activity);
			activity.authStarted = true;
		} catch (KMAppAuthException exception) {
			activity.setResult(Activity.RESULT_CANCELED, new Intent());
			activity.finish();
		}
		// end() runs after both the success and the failure path.
		super.end();
		SimpleLog.debugLog("DropboxAuthActivity", "onCreate post runOut End");
	}
}
