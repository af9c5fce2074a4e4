/*
 * Click handler that sends every click to the launcher's camera action.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.view.View;

/**
 * Passes every click to the launcher's camera action and ignores which view was clicked.
 */
class CameraClickListener implements View.OnClickListener {
  
  KMLauncherActivity act = null;

  CameraClickListener(KMLauncherActivity act) {
    this.act = act;
  }
  
  @Override
  public void onClick(View view) {
    // The clicked view is ignored, so the same instance can serve several views.
    act.launchCamera();
  }
}
