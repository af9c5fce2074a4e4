/*
 * Handler that sends every click to the launcher's photo picker, whichever view was clicked.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.view.View;

/**
 * Passes every click to the launcher's photo album action and ignores which view was clicked.
 */
class PhotoAlbumClickListener implements View.OnClickListener {
  
  KMLauncherActivity act = null;

  PhotoAlbumClickListener(KMLauncherActivity act) {
    this.act = act;
  }
  
  @Override
  public void onClick(View view) {
    act.launchPhotoPicker();
  } // end onClick
}
