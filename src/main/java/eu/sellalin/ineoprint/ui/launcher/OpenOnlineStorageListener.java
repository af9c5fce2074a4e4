/*
 * Launcher tile handler that opens the online storage screen in file-select mode with the OK-style
 * home button.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.content.Intent;
import android.view.View;

import eu.sellalin.ineoprint.ui.mydocument.OnlineStorageActivity;

/**
 * Launcher tile handler that opens the online storage screen.
 */
class OpenOnlineStorageListener implements View.OnClickListener {

  KMLauncherActivity act = null;

  OpenOnlineStorageListener(KMLauncherActivity act) {
    this.act = act;
  }

  @Override
  public void onClick(View view) {
    Intent intent = new Intent(act, OnlineStorageActivity.class);
    // Uses the same extra keys as the My Documents tile but sets no home-launch flag.
    intent.putExtra("FunctionType", OnlineStorageActivity.FUNCTION_FILE_SELECT_ORDINAL);
    intent.putExtra("HomeButtonType", OnlineStorageActivity.HOME_OK_ORDINAL);
    act.startActivity(intent);
  }
}
