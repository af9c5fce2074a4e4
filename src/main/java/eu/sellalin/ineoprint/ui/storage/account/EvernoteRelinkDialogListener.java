/*
 * Dialog callbacks for the Evernote relink prompt, with the same behaviour as
 * EvernoteRelinkDialogHandler. Confirm calls startAuthentication on the activity.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

/**
 * EvernoteRelinkDialogListener
 *
 */
class EvernoteRelinkDialogListener implements DialogUtil.DialogActionListener {
	final EvernoteRelinkActivity activity;
	
	/**
	 * 
	 * EvernoteRelinkDialogListener
	 * @param activity
	 * 
	 */
	EvernoteRelinkDialogListener(final EvernoteRelinkActivity activity) {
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
		// Dismissing with back, like cancel, sets RESULT_FAILED and ends the activity.
		activity.setResult(EvernoteRelinkActivity.RESULT_FAILED);
		activity.finish();
	}
}
