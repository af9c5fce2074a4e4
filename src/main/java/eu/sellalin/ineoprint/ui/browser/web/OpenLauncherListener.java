/*
 * Returns to the launcher screen. CLEAR_TOP with SINGLE_TOP reuses a launcher already in the task
 * and finishes the activities above it, instead of stacking a new copy.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.content.Intent;
import android.view.View;

import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;

class OpenLauncherListener implements View.OnClickListener {
	
	final WebBrowserActivity activity;
	
	OpenLauncherListener(WebBrowserActivity host){
		activity = host;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, KMLauncherActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

}
