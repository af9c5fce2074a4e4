/*
 * Reload button handler that hides the soft keyboard, then reloads the current page.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.view.View;

class ReloadListener implements View.OnClickListener {
	
	final WebBrowserActivity activity;
	
	ReloadListener(WebBrowserActivity host){
		activity = host;
	}
	
	@Override
	public void onClick(View v) {
		activity.hideKeyboard();
		activity.reload();
		
	}

}
