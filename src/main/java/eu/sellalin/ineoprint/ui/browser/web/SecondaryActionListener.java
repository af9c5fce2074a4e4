/*
 * Forward button handler that hides the soft keyboard, then navigates the browser one page
 * forward.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.view.View;

class SecondaryActionListener implements View.OnClickListener {
	
	final WebBrowserActivity activity;
	
	SecondaryActionListener(WebBrowserActivity host){
		activity = host;
	}
	
	@Override
	public void onClick(View v) {
		activity.hideKeyboard();
		activity.goForward();
	}

}
