/*
 * Runnable that hands the account name held by a UserNameFetchTask to that task's activity through
 * onGetUserName, then calls end().
 */
package eu.sellalin.ineoprint.ui.storage.account;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * EvernoteAuthTask
 *
 */
class EvernoteAuthTask extends PSMRunnable {
	final EvernoteAuthActivity.UserNameFetchTask callback;
	
	/**
	 * 
	 * EvernoteAuthTask
	 * @param callback
	 * 
	 */
	EvernoteAuthTask(final EvernoteAuthActivity.UserNameFetchTask callback) {
		this.callback = callback;
	}
	
	/**
	 * 
	 * run
	 * 
	 */
	@Override
	public void run() {
		this.callback.activity.onGetUserName(callback.accountName);
		super.end();
	}
}
