/*
 * Dialog callbacks for the Evernote relink prompt. Confirming starts authentication on the
 * activity. Cancelling sets RESULT_FAILED and finishes the activity.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

/**
 * EvernoteRelinkDialogHandler
 *
 */
class EvernoteRelinkDialogHandler implements DialogUtil.DialogActionListener {
	final EvernoteRelinkActivity activity;
	
	/**
	 * 
	 * EvernoteRelinkDialogHandler
	 * @param activity
	 * 
	 */
	EvernoteRelinkDialogHandler(final EvernoteRelinkActivity activity) {
		this.activity = activity;
	}
	
	/**
	 * 
	 * onConfirm
	 * @param object
	 * 
	 */
	@Override
	public void onConfirm(Object object) {
		activity.startAuthentication();
	}
	
	/**
	 * 
	 * onCancel
	 * @param object
	 * 
	 */
	@Override
	public void onCancel(Object object) {
		activity.setResult(EvernoteRelinkActivity.RESULT_FAILED);
		activity.finish();
	}
	
	/**
	 * 
	 * onBackKeyEvent
	 * @param object
	 * 
	 */
	@Override
	public void onBackKeyEvent(Object object) {
		// The back key is handled exactly like cancel: RESULT_FAILED, then finish.
		activity.setResult(EvernoteRelinkActivity.RESULT_FAILED);
		activity.finish();
	}
}
