/*
 * Passes each click on the view it is attached to straight to the fragment listener's
 * onAutoSearchClick; the listener must already be set.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.view.View;

class CameraActionClickListener implements View.OnClickListener {
  
  final CommandFragment fragment;
  
  CameraActionClickListener(CommandFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View v) {
    this.fragment.listener.onAutoSearchClick();
  }
}
