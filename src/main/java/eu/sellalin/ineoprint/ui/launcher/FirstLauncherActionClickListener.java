package eu.sellalin.ineoprint.ui.launcher;

import android.view.View;

/**
 * Passes every click to the launcher's first action and ignores which view was clicked.
 */
class FirstLauncherActionClickListener implements View.OnClickListener {
  
  KMLauncherActivity act = null;

  FirstLauncherActionClickListener(KMLauncherActivity act) {
    this.act = act;
  }
  
  @Override
  public void onClick(View view) {
    act.performFirstLauncherAction();
  }
}
