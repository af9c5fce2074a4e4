/*
 * Help screen built on WebBaseActivity: it turns off overview-mode loading, sends a help-view
 * analytics event and loads the bundled help page by file URL. An options item switches to the
 * info screen and finishes this one.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager;
import eu.sellalin.ineoprint.ui.common.WebBaseActivity;

/**
 * <ヘルプ画面>
 *
 */
public class HelpActivity extends WebBaseActivity {
	@Override
	public void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
        getWebSettings().setLoadWithOverviewMode(false);
        AppAnalyticsManager.getInstance().sendHelpViewShowEvent();
        // The client is given this activity, so page-load callbacks can reach it.
        webView.setWebViewClient(new HelpPageFinishedClient(this));
    }

    @Override
	public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.help_menu, menu);
        return true;
	}

    @Override
	public boolean onOptionsItemSelected(final MenuItem item) {
    	boolean ret = false;
        if (R.id.km_lancher_home_menu_info == item.getItemId()) {
			Intent intent = new Intent();
			intent.setClassName(this, InfoActivity.class.getName());
			this.startActivity(intent);
			// Finishing here makes help and info replace each other instead of stacking.
			finish();
            ret = true;
		} else {
			ret = super.onOptionsItemSelected(item);
		}
        return ret;
    }

	@Override
	protected String buildContent(WebView webView) {
		String url = "file:///android_res/raw/help.html";
		String helpHtml = readRawResource(R.raw.help);
		// The file URL is loaded only when reading the raw help resource succeeded.
		if(helpHtml!= null) {
			webView.loadUrl(url);
		}
		return getString(R.raw.help);
	}
}
