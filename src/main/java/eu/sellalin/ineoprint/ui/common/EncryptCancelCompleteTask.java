/*
 * Finishes a cancelled encryption from owner.manager's state: it closes the progress dialog when
 * showing, shows the encryption cancel toast, and hands the current success and failure lists to
 * the main listener and every one-shot listener with cancellation true. result, position and
 * maxCount are only logged.
 */
package eu.sellalin.ineoprint.ui.common;

import android.widget.Toast;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

/**
 * 暗号化キャンセル完了タスク
 *
 */
class EncryptCancelCompleteTask extends PSMRunnable {

    final FilerEncryptCallback owner;
    final int result;
    final int position;
    final int maxCount;

    /**
     * インスタンスを構築します。
     *
     * @param result
     *            結果
     * @param position
     *            処理位置
     * @param maxCount
     *            最大数
     */
    EncryptCancelCompleteTask(FilerEncryptCallback manager, int result,
            int position, int maxCount) {
        owner = manager;
        this.result = result;
        this.position = position;
        this.maxCount = maxCount;
    }

    @Override
    public void run() {

        SimpleLog.debugLog(FilerEncryptManager.TAG, "notifyDecryptCompleteFromService Start > result = " + result
                + " pos = " + position + " max = " + maxCount);

        /* ダイアログを開いているか判断する */
        if (owner.manager.progressDialog != null && owner.manager.progressDialog.isShowing()) {
            owner.manager.progressDialog.dismiss();
        }

        Toast.makeText(owner.manager.activity, R.string.encrypt_cancel_complete_message, Toast.LENGTH_LONG).show();

        if (owner.manager.listener != null) {
            owner.manager.listener.onEncryptFinished(owner.manager.successFiles, owner.manager.failedFiles,
                    true);
        }

        for (FilerEncryptManager.OperationListener listener : owner.manager.listeners) {
            listener.onEncryptFinished(owner.manager.successFiles, owner.manager.failedFiles, true);
        }

        // Emptied after notifying, so these listeners are told once and later tasks find the list
        // empty.
        owner.manager.listeners.clear();

        // Called last, after notification and clearing.
        super.end();
    }
}
