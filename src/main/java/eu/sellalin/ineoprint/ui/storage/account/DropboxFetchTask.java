/*
 * Runnable that reads the account name and uid from the activity's session into its appKey and
 * appSecret fields and sets authSucceeded. It then posts DropboxResultTask to the activity's
 * handler.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;

/**
 * DropboxFetchTask
 *
 */
class DropboxFetchTask extends PSMRunnable {
	final DropboxAuthActivity activity;
	
	/**
	 * 
	 * DropboxFetchTask
	 * @param activity
	 * 
	 */
	DropboxFetchTask(final DropboxAuthActivity activity) {
		this.activity = activity;
	}
	
	/** 
	 * 
	 * run
	 * 
	 */
	@Override
	public void run() {
		try {
			activity.appKey = activity.session.getAccountName();
			// The uid is stored in text form through String.valueOf.
			activity.appSecret = String.valueOf(activity.session.getUid());
			activity.authSucceeded = true;
		} catch(KMAppException exception) {
			activity.authSucceeded = false;
		}
		// The result task is posted whether or not the reads succeeded.
		activity.handler.post(new DropboxResultTask(this));
		super.end();
	}
	
}
