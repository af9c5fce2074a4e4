/*
 * Stall watchdog for the light storage page load. Each message compares the page's current
 * progress with the value saved at the previous check, then gives up, reschedules itself or stops
 * polling.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.os.Handler;
import android.os.Message;

import eu.sellalin.ineoprint.ui.log.Logger;

class LightStorageProgressHandler extends Handler {
    final LightStorageAuthActivity.PageLoadMonitor progress;

    LightStorageProgressHandler(LightStorageAuthActivity.PageLoadMonitor pageLoadMonitor) {
        super();
        this.progress = pageLoadMonitor;
    }

    @Override
    public void handleMessage(Message message) {
        int progress = this.progress.progress;
        Logger.logDebug("LightStorageAuthActivity",
                "progress prev = " + this.progress.startProgress
                + ", current = " + progress);
        // No progress since the last check, e.g. 40 and then 40 again ten seconds later. Loading
        // is stopped and authCompleted is set, which onPageFinished treats as a timeout.
        if (this.progress.startProgress == progress) {
            if (this.progress.activity.webView != null) {
                this.progress.activity.webView.stopLoading();
            } else {
                Logger.logError("LightStorageAuthActivity", "WebView is null");
            }
            this.progress.activity.authCompleted = true;
        } else if (this.progress.progress != 100) {
            this.progress.startProgress = this.progress.progress;
            this.sendEmptyMessageDelayed(0, 10000);
        }
    }
}
