/*
 * Closes the capture activity whenever the dialog it is registered on gets cancelled, so the
 * screen ends too.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
  final CaptureActivity activity;

  FinishOnCancelListener(CaptureActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialogInterface) {
    this.activity.finish();
  }
}
