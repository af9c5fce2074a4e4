/*
 * Handles the reset choice of the scan-complete dialog. It stops a running download, deletes the
 * uploaded files, hides the progress, re-enables the change button and clears the dialog-shown
 * flag.
 */
package eu.sellalin.ineoprint.ui.webdav;

import android.content.DialogInterface;
import android.widget.Button;

import eu.sellalin.ineoprint.R;

class ResetScanClickListener implements DialogInterface.OnClickListener {

    final ScanWebDAVActivity activity;

    ResetScanClickListener(ScanWebDAVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // stop download task
        if (activity.downloader != null && activity.downloader.isRunning()) {
            activity.downloader.cancelTask();
        }
        // delete files
        activity.deleteUploadedFiles();

        activity.hideProgress();
        // The button may be missing from the current layout, so it is only enabled when found.
        Button b = (Button) activity.findViewById(R.id.scan_webdav_fragment_change_button);
        if (b != null) {
            b.setEnabled(true);
        }
        activity.scanCompleteDialogShown = false;
    }
}
