/*
 * Click handler that takes a click and does nothing; onClick never reads the activity reference it
 * keeps.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.view.View;

/**
 * Click handler with an empty body, for tiles that must take clicks without doing anything.
 */
class BoxClickListener implements View.OnClickListener {
  
  KMLauncherActivity act = null;

  BoxClickListener(KMLauncherActivity act) {
    this.act = act;
  }
  
  @Override
  public void onClick(View view) {
  }

}
