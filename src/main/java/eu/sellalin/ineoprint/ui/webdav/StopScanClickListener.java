/*
 * When the stop view is clicked, cancels the downloader task whether or not it is running; nothing
 * happens if there is no downloader.
 */
package eu.sellalin.ineoprint.ui.webdav;

import android.view.View;

class StopScanClickListener implements View.OnClickListener {

    final ScanWebDAVActivity activity;

    StopScanClickListener(ScanWebDAVActivity scanWebDAVActivity) {
        this.activity = scanWebDAVActivity;
    }

    @Override
    public void onClick(View v) {
        if (activity.downloader != null) {
            activity.downloader.cancelTask();
        }
    }
}
