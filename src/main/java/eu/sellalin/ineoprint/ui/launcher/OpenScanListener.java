/*
 * Launcher tile handler that starts the scan screen with a plain intent.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.content.Intent;
import android.view.View;

import eu.sellalin.ineoprint.ui.scan.ScanActivity;

/**
 * Launcher tile handler that opens the scan screen.
 */
class OpenScanListener implements View.OnClickListener {

  KMLauncherActivity act = null;

  OpenScanListener(KMLauncherActivity act) {
    this.act = act;
  }

  @Override
  public void onClick(View view) {
    // No extras are sent, so ScanActivity starts with its own defaults.
    Intent intent = new Intent(act, ScanActivity.class);
    act.startActivity(intent);
  }
}
