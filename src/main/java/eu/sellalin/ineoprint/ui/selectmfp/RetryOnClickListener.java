/*
 * Resumes decoding in the capture activity when any dialog button is clicked, so scanning
 * continues rather than closing.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

final class RetryOnClickListener implements DialogInterface.OnClickListener {
  final CaptureActivity activity;

  RetryOnClickListener(CaptureActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    this.activity.resumeDecoding();
  }
}
