/*
 * Runnable that finishes the given ScanActivity; its body matches FinishActivityRunnable's, finish
 * followed by end().
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class FinishScanTask extends PSMRunnable {
    final ScanActivity scanActivity;

    /**
     * コンストラクタ
     */
    FinishScanTask(ScanActivity act) {
        super();
        scanActivity = act;
    }

    @Override
    public void run() {

        // end() is called only after finish() returns.
        scanActivity.finish();
        super.end();
    }
}
