/*
 * Finishes the given ScanActivity, then calls end() to complete this runnable.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * アクティビティを終了する。
 * 
 */
class FinishActivityRunnable extends PSMRunnable {

    final ScanActivity scanActivity;

    /**
     * コンストラクタ
     */
    FinishActivityRunnable(ScanActivity act) {
        super();
        scanActivity = act;
    }

    @Override
    public void run() {
        scanActivity.finish();
        super.end();
    }

}
