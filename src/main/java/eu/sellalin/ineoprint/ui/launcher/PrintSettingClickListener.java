/*
 * Click handler that forwards any tap, whatever the view, to the launcher activity's MFP selector.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.view.View;

/**
 * Launcher handler that opens the MFP selection screen.
 */
class PrintSettingClickListener implements View.OnClickListener {

  KMLauncherActivity act = null;

  PrintSettingClickListener(KMLauncherActivity act) {
    this.act = act;
  }

  @Override
  public void onClick(View view) {
    act.openMfpSelector();
  }
}
