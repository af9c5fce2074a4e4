/*
 * Copies the position chosen in an AdapterView into the paper dialog fragment's paperValue field,
 * so the fragment holds the latest selection; clearing the selection leaves the stored value
 * unchanged.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.view.View;
import android.widget.AdapterView;

class DefaultPaperFirstSelectionListener implements AdapterView.OnItemSelectedListener {
  
  KMLauncherEtcDefaultPaperDialogFragment fragment;

  
  DefaultPaperFirstSelectionListener(KMLauncherEtcDefaultPaperDialogFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onItemSelected(AdapterView<?> parent, View view,
      int pos, long id) {
    fragment.paperValue = pos;
  }
  
  @Override
  public void onNothingSelected(AdapterView<?> parent) {

  }
}
