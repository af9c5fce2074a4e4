/*
 * Runnable that turns the data DropboxFetchTask gathered into the activity's result, then finishes
 * the activity. It puts the two tokens plus the account name and uid into the Intent extras.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.app.Activity;
import android.content.Intent;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * DropboxResultTask
 *
 */
class DropboxResultTask extends PSMRunnable {
	final DropboxFetchTask fetchTask;
	
	/**
	 * 
	 * DropboxResultTask
	 * @param fetchTask
	 * 
	 */
	DropboxResultTask(final DropboxFetchTask fetchTask) {
		this.fetchTask = fetchTask;
	}
	
	/**
	 * 
	 * run
	 * 
	 */
	@Override
	public void run() {
		Intent intent = new Intent();
		// Succeeds only if authSucceeded is set and tokens and appKey are both non-null. tokens
		// must then hold at least two elements.
		if (fetchTask.activity.authSucceeded && fetchTask.activity.tokens != null && fetchTask.activity.appKey != null) {
			intent.putExtra("app_key", fetchTask.activity.tokens[0]);
			intent.putExtra("secret_key", fetchTask.activity.tokens[1]);
			intent.putExtra("account_name", fetchTask.activity.appKey);
			intent.putExtra("account_uid", fetchTask.activity.appSecret);
			fetchTask.activity.setResult(Activity.RESULT_OK, intent);
		} else {
			// Any failed condition gives RESULT_CANCELED with an Intent that has no extras.
			fetchTask.activity.setResult(Activity.RESULT_CANCELED, intent);
		}
		fetchTask.activity.finish();
		super.end();
	}

}
