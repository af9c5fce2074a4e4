package eu.sellalin.ineoprint.ui.launcher;

import android.view.View;

/**
 * Click handler with an empty body, for tiles that must take clicks without doing anything.
 */
class NoOpClickListener implements View.OnClickListener {
  
  KMLauncherActivity act = null;

  NoOpClickListener(KMLauncherActivity act) {
    this.act = act;
  }
  
  @Override
  public void onClick(View view) {
  }

}
