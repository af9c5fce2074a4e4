/*
 * Starts encryption on the connected service from a background task. It sends the manager's
 * pendingFiles with the folder path given as params[0], then posts ShowProgressOne to the
 * manager's handler. Nothing happens while the service is not bound or nothing is pending.
 */
package eu.sellalin.ineoprint.ui.common;

import android.os.RemoteException;

import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * ファイル暗号化タスク
 *
 */
class EncryptTask extends PSMAsyncTask<String, Void, Void> {

    final FilerEncryptManager owner;
    final String[] filePaths;

    /**
     * インスタンスを構築します。
     *
     * @param manager
     *            ファイル暗号化マネージャ
     * @param filePaths
     *            ファイルパスリスト
     */
    EncryptTask(FilerEncryptManager manager, String[] filePaths) {
        owner = manager;
        this.filePaths = filePaths;
    }

    @Override
    protected Void doInBackground(String... params) {

        /* ファイル暗号化サービスに接続済みか判定する */
        if (owner.service != null) {
            try {
                if (owner.pendingFiles != null) {
                    owner.service.encryptFiles(owner.pendingFiles, params[0]);

                    owner.handler.post(new ShowProgressOne(this));
                }
            } catch (RemoteException e) {
                // On failure nothing is posted, so no progress is shown.
                Logger.logError(FilerEncryptManager.TAG, "startEncrypt > " + e.getMessage());
            }
        }

        return null;
    }
}
