/*
 * Handler that sends every click to the launcher's openSettings, whichever view was clicked.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.view.View;

/**
 * Launcher handler that opens the settings screen.
 */
class OtherSettingClickListener implements View.OnClickListener {

  KMLauncherActivity act = null;

  OtherSettingClickListener(KMLauncherActivity act) {
    this.act = act;
  }

  @Override
  public void onClick(View view) {
    act.openSettings();
  }
}
