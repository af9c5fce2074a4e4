/*
 * Back button handler that hides the soft keyboard, then navigates the browser one page back.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.view.View;

class PrimaryActionListener implements View.OnClickListener {
	
	final WebBrowserActivity activity;
	
	PrimaryActionListener(WebBrowserActivity host){
		activity = host;
	}
	
	@Override
	public void onClick(View v) {
		activity.hideKeyboard();
		activity.goBack();
	}

}
