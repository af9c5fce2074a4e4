/*
 * Closes the activity when a dialog is dismissed, but only while its firstLaunch flag is set;
 * otherwise dismissing does nothing.
 */
package eu.sellalin.ineoprint.ui.webdav;

import android.content.DialogInterface;

class FinishOnDismissListener implements DialogInterface.OnDismissListener {

    final ScanWebDAVActivity activity;

    FinishOnDismissListener(ScanWebDAVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (activity != null && activity.firstLaunch) {
            activity.finish();
        }
    }
}
