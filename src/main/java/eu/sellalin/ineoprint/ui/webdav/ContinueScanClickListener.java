/*
 * Handles the continue choice of the scan-complete dialog. It takes the save destination from the
 * activity's save parameter, or from the default scan directory when that is null. Only when the
 * destination decodes to kind 2 does it stop the downloader and then either upload the first
 * queued file or restart the session.
 */
package eu.sellalin.ineoprint.ui.webdav;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;

class ContinueScanClickListener implements DialogInterface.OnClickListener {

    final ScanWebDAVActivity activity;

    ContinueScanClickListener(ScanWebDAVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String saveFilename;
        if (activity.saveFileParam != null) {
            saveFilename = activity.saveFileParam.dirData;
        } else {
            saveFilename = LauncherSettingPrefs
                    .getScanRegisterDefaultDirectory(activity);
        }
        int saveKind = ScanFileUtils.decodeType(saveFilename);
        // kind 2 is a WebDAV destination
        if (2 == saveKind) {
            activity.uploading = true;
            // The running task is cancelled first, then pending work is dropped, so nothing new
            // downloads while the upload starts.
            if (activity.downloader != null && activity.downloader.isRunning()) {
                activity.downloader.cancelTask();
            }
            if (activity.downloader != null) {
                activity.downloader.cancelPending();
            }
            // uploader is static on the activity, so a non-null value means an upload is already
            // under way. In that case, or with no queued files, the session is reinitialised
            // instead.
            if (ScanWebDAVActivity.uploader==null && activity.uploadedFiles.size() > 0) {
                activity.startUploadTask(saveFilename,
                        (String) activity.uploadedFiles.get(0));
                activity.updateProgress((String) activity.uploadedFiles.get(0), true,
                        true);
            } else {
                activity.initSession();
            }
            // Both branches clear this flag, which ScanCancelClickListener checks before it treats
            // a cancel as an upload cancel.
            activity.scanCompleteDialogShown = false;
        } else {
            activity.scanCompleteDialogShown = false;
        }

    }
}
