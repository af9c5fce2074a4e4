/*
 * Passes clicks to the fragment listener's onQrCodeClick, and does nothing when no listener has
 * been set yet.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.view.View;

class StopPreviewClickListener implements View.OnClickListener {
  
  final CommandFragment fragment;
  
  StopPreviewClickListener(CommandFragment fragment) {
    this.fragment = fragment;
  }
  
  @Override
  public void onClick(View v) {
    if (this.fragment.listener != null) {
      this.fragment.listener.onQrCodeClick();
    }
  }
}
