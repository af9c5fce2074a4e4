/*
 * Opens the in-app web browser activity from the launcher on each click; no extras are attached,
 * so the browser starts with no data from the launcher.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.content.Intent;
import android.view.View;

import eu.sellalin.ineoprint.ui.browser.web.WebBrowserActivity;

class WebBrowserClickListener implements View.OnClickListener {
  
  KMLauncherActivity act = null;

  WebBrowserClickListener(KMLauncherActivity act) {
    this.act = act;
  }
  @Override
  public void onClick(View view) {
    Intent intent = new Intent(act, WebBrowserActivity.class);
    act.startActivity(intent);
  }
}
