/*
 * Key listener for the Dropbox account edit screen. On the key-down of Enter it hides the soft
 * keyboard, using the fragment's context, and reports the event as handled. Every other key and
 * action returns false.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * DropboxAccountKeyListener
 *
 */
class DropboxAccountKeyListener implements View.OnKeyListener {
	final DropboxAccountEditFragment fragment;
	
	/**
	 * 
	 * DropboxAccountKeyListener
	 * @param fragment
	 * 
	 */
	DropboxAccountKeyListener(final DropboxAccountEditFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * 
	 * onKey
	 * @return boolean
	 * 
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
	
		boolean ret = false;
	
		// Only ACTION_DOWN is handled, so the key-up of the same Enter press is not consumed.
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
		
			if(keyCode == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager input = (InputMethodManager)fragment.context.getSystemService(Context.INPUT_METHOD_SERVICE);
				input.hideSoftInputFromWindow(v.getWindowToken(), 0);
				ret = true;
			}
		}
	
		return ret;
	}
}
