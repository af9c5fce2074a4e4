/*
 * Runs as a PSMAsyncTask whose two String parameters are the encoded transfer data and the save
 * name. The progress dialog opens before the background work; on failure it closes and an error
 * dialog names the target decoded by decodeFileName. The fields carry values from the background
 * step to onPostExecute.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.text.TextUtils;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;

import java.util.ArrayList;

/**
 * Converts stored JPEG scans when needed, waits for a network connection, and then hands off to
 * saveToServer.
 */
class SaveScanTask extends PSMAsyncTask<String, Void, Boolean> {
    final ScanActivity scanActivity;
    String filePath = null;
    String saveName = null;
    String displayName = null;

    /**
     * コンストラクタ
     */
    SaveScanTask(ScanActivity act) {
        super();
        scanActivity = act;
    }


    @Override
    protected Boolean doInBackground(String... params) {

        Boolean result = null;

        // params[0] is transfer data in the ScanFileUtils encoded form, since displayName is
        // decoded from it; params[1] is passed unchanged to saveToServer.
        filePath = params[0];
        saveName = params[1];

        // 表示用のファイル名を取得
        displayName = ScanFileUtils.decodeFileName(filePath);

        // 取得した溜め画像パスを取得
        ArrayList<String> tmpList = scanActivity.loadController.getLoadHistory();

        // 溜め画像がJPEGの場合、PDFへ変換
        result = true;
        // Format 131 with a first entry ending in jpeg triggers the conversion; a failed
        // conversion returns false before any network wait.
        if (scanActivity.loadController.getScanParam().getFileFormat() == 131
                && tmpList.get(0).toLowerCase().endsWith("jpeg")) {
            result = scanActivity.loadController.convertToPdf(tmpList);
        }
        // 変換失敗なら終了
        if (result == false) {
            return result;
        }

        // ネットワークの接続を待つ
        int retry = 0;
        int delay = 1000;
        int retryMax = 20000;
        // The network is checked before each sleep, so with a 1000 ms delay and a 20000 ms limit
        // it checks at 0, 1000, ... 20000 ms, 21 times in all, before giving up.
        while (true) {
            if (AppUtility.isActiveNetworkConnected(scanActivity)) {
                Logger.logDebug(ScanActivity.TAG, new StringBuilder().append(retry).append("ms by Network check")
                        .toString());
                result = true;
                break;
            }
            if (retryMax <= retry) {
                Logger.logDebug(ScanActivity.TAG, new StringBuilder().append("Network check is time-up(")
                        .append(retry).append("ms)").toString());
                result = false;
                break;
            } else {
                try {
                    Thread.sleep(delay);
                    retry += delay;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Runs on the UI thread before doInBackground, so the dialog is showing during the conversion
     * and the network wait.
     */
    @Override
    protected void onPreExecute() {
        // 保存中ダイアログを表示
        scanActivity.showSaveProgress(scanActivity.getString(R.string.scan_save_title),
                scanActivity.getString(R.string.scan_save_message));
    }

    @Override
    protected void onPostExecute(final Boolean result) {

        super.onPostExecute(result);

        if (result) {
            // On success the progress dialog stays up and saveToServer continues from it.
            scanActivity.saveToServer(filePath, saveName);
        } else {
            // 「文字列をライブラリに登録できませんでした。」のエラーダイアログ表示
            String displayNameWk = "";
            // A null or empty display name becomes an empty string in the message.
            if (!TextUtils.isEmpty(displayName)) {
                displayNameWk = displayName;
            }
            String dialogMessage = scanActivity.getString(R.string.scan_register_fail_toast_message, displayNameWk);
            new ErrorDialogHelper().showErrorDialog(scanActivity, dialogMessage, null);

            // アプリ画面の更新
            scanActivity.dismissSaveProgress();
            scanActivity.refreshButtonLayout();
        }
    }
}
