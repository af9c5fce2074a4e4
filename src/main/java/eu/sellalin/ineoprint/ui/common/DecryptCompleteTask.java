/*
 * Reacts to a decryption result using the shared state of the FilerEncryptManager reached through
 * owner.manager. It updates or closes the progress dialog according to the result code. Once the
 * recorded outcomes cover every pending file, it shows a summary toast or error dialog. It then
 * notifies the main listener and each one-shot listener with cancellation false and empties the
 * one-shot list.
 */
package eu.sellalin.ineoprint.ui.common;

import android.widget.Toast;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

/**
 * ファイル解除完了タスク
 *
 */
class DecryptCompleteTask extends PSMRunnable {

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
    DecryptCompleteTask(FilerEncryptCallback manager, int result,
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

        // Result 1 moves the bar to position. Results 2 and 3 only close the dialog, and 3 also
        // shows the cancel toast. Any other code leaves the dialogs alone.
        if (1 == result) {

            /* プログレスダイアログを更新する */
            if (owner.manager.progressDialog != null) {

                owner.manager.progressDialog.setProgress(position);

                // 全ファイル処理済みか判断する
                if (maxCount <= position) {

                    /* ダイアログを表示中なら閉じる */
                    if (owner.manager.progressDialog.isShowing()) {
                        owner.manager.progressDialog.dismiss();
                    }

                    /* ダイアログを開いているか判断する */
                    if (owner.manager.dialogFragment != null
                            && (owner.manager.dialogFragment.isVisible() || owner.manager.dialogFragment
                                    .isResumed())) {
                        // Once position reaches maxCount, for example 5 of 5, the confirmation
                        // dialog created in onBackPressed is closed too when it is visible or
                        // resumed, so it does not outlive the work.
                        owner.manager.dialogFragment.dismiss();
                    }
                }
            }

        } else if (2 == result) {

            if (owner.manager.progressDialog != null && owner.manager.progressDialog.isShowing()) {
                owner.manager.progressDialog.dismiss();
            }

        } else if (3 == result) {

            if (owner.manager.progressDialog != null && owner.manager.progressDialog.isShowing()) {
                owner.manager.progressDialog.dismiss();
            }

            Toast.makeText(owner.manager.activity, R.string.decrypt_cancel_complete_message, Toast.LENGTH_LONG).show();
        }

        // メッセージ出力判定
        if (owner.manager.pendingFiles != null && owner.manager.successFiles != null && owner.manager.failedFiles != null
                && owner.manager.pendingFiles.length <= owner.manager.successFiles.size() + owner.manager.failedFiles.size()) {

            // Reached when successes plus failures reach the pending count: 3 pending with 2 done
            // and 1 failed gives 3 >= 3. With no failures the plain completion toast is shown.
            if (owner.manager.failedFiles != null && owner.manager.failedFiles.size() == 0) {
                Toast.makeText(owner.manager.activity, R.string.decrypt_complete_message, Toast.LENGTH_LONG).show();
            } else {
                // With 3 pending and 3 failed, every file failed. With 1 of 3 failed, the
                // partial-failure dialog is shown instead.
                if (owner.manager.failedFiles != null && owner.manager.pendingFiles.length == owner.manager.failedFiles.size()) {
                    // すべて失敗
                    new ErrorDialogHelper().showErrorDialogById(owner.manager.activity,
                            R.string.decrypt_all_files_failed_message, null);
                } else {
                    // 一部失敗
                    new ErrorDialogHelper().showErrorDialogById(owner.manager.activity,
                            R.string.decrypt_some_files_failed_message, null);
                }
            }
        }

        // Unlike EncryptCompleteTask, listeners are called outside the summary check, always with
        // cancellation false. FilerEncryptCallback posts this task only once every file is done,
        // so listeners hear only the completion; the one-shot list is emptied after it.
        if (owner.manager.listener != null) {
            owner.manager.listener.onDecryptFinished(owner.manager.successFiles, owner.manager.failedFiles, false);
        }

        for (FilerEncryptManager.OperationListener listener : owner.manager.listeners) {
            listener.onDecryptFinished(owner.manager.successFiles, owner.manager.failedFiles, false);
        }

        // Cleared after notifying, so the next run starts with no one-shot listeners.
        owner.manager.listeners.clear();
        super.end();

        SimpleLog.debugLog(FilerEncryptManager.TAG, "notifyDecryptCompleteFromService End");
    }
}
