/*
 * Starts an upload named after the current time when the dialog button is clicked. The pattern
 * gives 14 digits, year through second, with kk as hour 1 to 24, in the default time zone.
 */
package eu.sellalin.ineoprint.ui.webdav;

import android.content.DialogInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

class TimestampClickListener implements DialogInterface.OnClickListener {

    final ScanWebDAVActivity activity;
    final String baseName;

    TimestampClickListener(ScanWebDAVActivity activity, String baseName) {
        this.activity = activity;
        this.baseName = baseName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
        String uploadName = sdf.format(new Date());
        activity.uploadFile(uploadName, baseName);
    }
}
