package eu.sellalin.ineoprint.ui.launcher;

import android.view.View;

/**
 * Passes every click to the launcher's second action and ignores which view was clicked.
 */
class SecondLauncherActionClickListener implements View.OnClickListener {
  
  KMLauncherActivity act = null;

  SecondLauncherActionClickListener(KMLauncherActivity act) {
    this.act = act;
  }
  
  @Override
  public void onClick(View view) {
    act.performSecondLauncherAction();
  } // end onClick
}
