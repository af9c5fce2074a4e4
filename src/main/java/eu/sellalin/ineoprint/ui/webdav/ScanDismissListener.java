/*
 * Runs when the upload dialog is dismissed and always clears the uploading flag first. Without a
 * network connection it shows the disconnected dialog. With a connection it re-enables the change
 * button, restarts the session and hides the progress.
 */
package eu.sellalin.ineoprint.ui.webdav;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.AppUtility;

class ScanDismissListener implements DialogInterface.OnDismissListener {

    final ScanWebDAVActivity activity;

    ScanDismissListener(ScanWebDAVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.uploading = false;
        // if not connected => alert
        if (!AppUtility.isNetworkConnected(activity)) {
            // show alert
            activity.showDialog(activity.disconnectedDialogId);
            if (activity.firstLaunch) {
                // On first launch the screen is replaced by an empty view, so only the
                // disconnected dialog remains on show.
                activity.setContentView(new View(activity));
            }
        } else {
            Button b = (Button) activity.findViewById(R.id.scan_webdav_fragment_change_button);
            if (b != null) {
                b.setEnabled(true);
            }
            activity.initSession();
            activity.hideProgress();
        }
    }
}
