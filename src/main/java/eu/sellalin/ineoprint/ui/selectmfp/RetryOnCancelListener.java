/*
 * Resumes decoding in the capture activity when the dialog it listens to is cancelled, instead of
 * closing the activity.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

final class RetryOnCancelListener implements DialogInterface.OnCancelListener {
  final CaptureActivity activity;

  RetryOnCancelListener(CaptureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialogInterface)
  {
    this.activity.resumeDecoding();
  }
}
