/*
 * Ends the capture activity on a click of any dialog button, whichever index the click carries.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
  final CaptureActivity activity;

  FinishOnClickListener(CaptureActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    this.activity.finish();
  }
}
