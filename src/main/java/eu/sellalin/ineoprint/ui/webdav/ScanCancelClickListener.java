/*
 * Handles the cancel button of the WebDAV scan screen. A running download is cancelled first.
 * During an upload that the completion dialog has not yet taken over, it marks the activity
 * cancelled. It then either asks the active uploader to stop or, with no uploader, tears the
 * session down itself. Otherwise it only hides the progress UI and the download row.
 */
package eu.sellalin.ineoprint.ui.webdav;

import android.view.View;
import android.widget.Button;

import eu.sellalin.ineoprint.R;

/**
 * 取消按钮事件
 */
class ScanCancelClickListener implements View.OnClickListener {

    final ScanWebDAVActivity activity;

    ScanCancelClickListener(ScanWebDAVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.downloader != null && activity.downloader.isRunning()) {
            activity.downloader.cancelTask();
        }
        // 如果正在上传，准备取消上传任务
        if (activity.uploading && !activity.scanCompleteDialogShown) {
            activity.cancelled = true;
            String str = activity.getString(R.string.dlg_message_cancel);
            activity.updateProgress(str, true, false);
            // if uploading process has not finished
            if (ScanWebDAVActivity.uploader != null) {
                // cancel uploader
                ScanWebDAVActivity.uploader.cancelUpload();
            } else {
                // With no uploader, cleanup happens here in order: delete files, hide progress,
                // restart the session, re-enable the change button, then clear uploading.
                ScanWebDAVActivity.uploader = null;
                activity.deleteUploadedFiles();
                activity.hideProgress();
                activity.initSession();
                Button b = (Button) activity.findViewById(R.id.scan_webdav_fragment_change_button);
                if (b != null) {
                    b.setEnabled(true);
                }
                activity.uploading = false;
            }
        } else {
            activity.hideProgress();
            // enable button
            Button b = (Button) activity.findViewById(R.id.scan_webdav_fragment_change_button);
            if (b != null) {
                b.setEnabled(true);
            }
            // Outside an upload only the download row is hidden, and no files are deleted.
            activity.downloadLayout.setVisibility(View.GONE);
        }
    }
}
