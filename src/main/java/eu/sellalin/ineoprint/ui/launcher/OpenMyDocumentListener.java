/*
 * Launcher tile handler that opens My Documents in file-select mode with the OK-style home button,
 * and marks the launch as coming from the home screen.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.content.Intent;
import android.view.View;

import eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity;

/**
 * Launcher tile handler that opens My Documents.
 */
class OpenMyDocumentListener implements View.OnClickListener {

  KMLauncherActivity act = null;

  OpenMyDocumentListener(KMLauncherActivity act) {
    this.act = act;
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent(act, MyDocumentActivity.class);
    intent.putExtra("FunctionType", MyDocumentActivity.FUNCTION_FILE_SELECT_ORDINAL);
    intent.putExtra("HomeButtonType", MyDocumentActivity.HOME_OK_ORDINAL);
    // This extra is set only on this path, so MyDocumentActivity can tell a home-screen launch
    // apart from other launches.
    intent.putExtra("extra_launch_from_home", true);
    act.startActivity(intent);
  }
}
