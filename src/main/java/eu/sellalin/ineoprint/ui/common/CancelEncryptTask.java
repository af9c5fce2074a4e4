package eu.sellalin.ineoprint.ui.common;

import android.annotation.SuppressLint;
import android.os.RemoteException;

import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * ファイル暗号化キャンセルタスク
 *
 */
class CancelEncryptTask extends PSMAsyncTask<Void, Void, Void> {

    final FilerEncryptManager owner;

    /**
     * インスタンスを構築します。
     *
     * @param manager
     *            ファイル暗号化マネージャ
     */
    CancelEncryptTask(FilerEncryptManager manager) {
        owner = manager;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPreExecute() {

        /* 暗号化キャンセル提示用のプログレスダイアログ生成 */
        owner.progressDialog = owner.new EncryptProgressDialog(owner.activity);

        // Replaces owner.progressDialog with a mode 3 dialog, which cannot be cancelled by the
        // user.
        owner.progressDialog.configure(3, 0);
        owner.progressDialog.show();

        return;
    }

    @Override
    protected Void doInBackground(Void... params) {

        /* ファイル暗号化サービスからファイル暗号化のキャンセルを実行する */
        try {
            // onResult starts this task only when service is connected. isBusy asks a running
            // thread to cancel, and its cancel result closes the dialog. With nothing running any
            // more, or on failure, no result comes, so the dialog is closed here.
            if (!owner.service.isBusy()) {
                owner.progressDialog.dismiss();
            }
        } catch (RemoteException e) {
            Logger.logError(FilerEncryptManager.TAG,
                    "onYesNoClick > AsyncTask#doInBackground > " + e.getMessage());
            e.printStackTrace();

            /* ダイアログを閉じる */
            owner.progressDialog.dismiss();
        }

        return null;
    }
}
