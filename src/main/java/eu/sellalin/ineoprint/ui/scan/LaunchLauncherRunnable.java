/*
 * Brings KMLauncherActivity to the front from the scan screen, then ends this runnable.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.content.Intent;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;

/**
 * ランチャーを起動する
 * 
 */
class LaunchLauncherRunnable extends PSMRunnable {

    final ScanActivity scanActivity;

    /**
     * コンストラクタ
     */
    LaunchLauncherRunnable(ScanActivity act) {
        super();
        scanActivity = act;
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.setClass(scanActivity, KMLauncherActivity.class);

        // 既に表示されているランチャーを前面に持って来る
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // With CLEAR_TOP and SINGLE_TOP, activities above an existing launcher in the task are
        // finished, and that instance receives the intent in onNewIntent instead of a new one
        // being created.
        scanActivity.startActivity(intent);
        super.end();
    }
}
