/*
 * Passes each click on its view straight to the fragment listener's onManualSearchClick; the
 * listener must already be set.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.view.View;

class StartPreviewClickListener implements View.OnClickListener {
  
  final CommandFragment fragment;
  
  StartPreviewClickListener(CommandFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View v) {
    this.fragment.listener.onManualSearchClick();
  }
}
