/*
 * Calls resetScan on the given ScanActivity and then end(), putting the scan screen back to its
 * reset state from a PSMRunnable.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * スキャン画面をリセットする。
 * 
 */
class ResetScanRunnable extends PSMRunnable {

    final ScanActivity scanActivity;

    /**
     * コンストラクタ
     */
    ResetScanRunnable(ScanActivity act) {
        super();
        scanActivity = act;
    }

    @Override
    public void run() {
        // スキャンのリセット
        scanActivity.resetScan();
        super.end();
    }
}
