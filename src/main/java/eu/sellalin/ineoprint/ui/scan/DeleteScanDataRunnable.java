/*
 * Starts a DeleteScanDataTask for the given ScanActivity and then ends this runnable; the task,
 * not this class, handles the result of the deletion.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * 装置の溜め画像を削除する<br>
 * 
 */
class DeleteScanDataRunnable extends PSMRunnable {
    final ScanActivity scanActivity;

    /**
     * コンストラクタ
     * 
     * @param act
     *            アクティビティ
     */
    DeleteScanDataRunnable(ScanActivity act) {
        super();
        scanActivity = act;
    }

    @Override
    public void run() {

        // 別スレッドで実行する
        DeleteScanDataTask exec = new DeleteScanDataTask(DeleteScanDataRunnable.this);
        // end() follows as soon as activate returns.
        exec.activate();
        super.end();
    }

}
