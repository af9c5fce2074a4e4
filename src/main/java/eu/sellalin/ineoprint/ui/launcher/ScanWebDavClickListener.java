/*
 * Starts the scan-to-WebDAV activity from the launcher activity on each click, with no extras, so
 * the new screen receives no data from the launcher.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.content.Intent;
import android.view.View;

import eu.sellalin.ineoprint.ui.webdav.ScanWebDAVActivity;

class ScanWebDavClickListener implements View.OnClickListener {
  KMLauncherActivity act = null;
  ScanWebDavClickListener(KMLauncherActivity act) {
    this.act = act;
  }
  
  @Override
  public void onClick(View view) {
    Intent intent = new Intent(act, ScanWebDAVActivity.class);
    act.startActivity(intent);
  }
}
