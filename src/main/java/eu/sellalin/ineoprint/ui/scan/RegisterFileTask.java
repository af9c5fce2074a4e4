/*
 * Copies the scan's stored images to a chosen destination path in the background, first converting
 * them to PDF when the scan format is 131 and the images are JPEG. Each image after the first gets
 * a numbered name next to the first. Back on the UI thread it either shows a toast naming the
 * folder in MyDocuments form and clears the stored images and preview, or shows an error dialog
 * naming that folder. The save progress dialog is dismissed in both cases.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.common.ToastHelper;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * ファイルを登録するクラス<br>
 * 
 */
class RegisterFileTask extends PSMAsyncTask<String, Void, Boolean> {
    final RegisterFileRunnable parentRunnable;
    /**
     * Set in doInBackground from the destination's parent folder and read in onPostExecute to
     * build both messages.
     */
    String parentDirectory = null;

    /**
     * コンストラクタ
     * 
     * @param act
     *            処理元のRegisterFileRunnable
     */
    RegisterFileTask(RegisterFileRunnable act) {
        super();
        parentRunnable = act;
    }

    @Override
    protected Boolean doInBackground(String... filePathes) {

        // スキャン時の溜め画像の保存場所
        File outputFile = new File(filePathes[0]);
        parentDirectory = outputFile.getParentFile().getAbsolutePath();

        // 取得した溜め画像パスを取得
        boolean ret = false;
        ArrayList<String> tmpList = parentRunnable.scanActivity.loadController.getLoadHistory();

        // An empty history leaves ret false, so nothing is copied and the failure dialog is shown.
        if (tmpList.size() > 0) {

            // 溜め画像がJPEGの場合、PDFへ変換
            if (parentRunnable.scanActivity.loadController.getScanParam().getFileFormat() == 131
                    && tmpList.get(0).toLowerCase().endsWith("jpeg")) {
                if (!parentRunnable.scanActivity.loadController.convertToPdf(tmpList)) {
                    Logger.logError(ScanActivity.TAG, "Failed to convert to PDF.");
                    return false;
                }
            }

            // 1画像づつ保存
            int count = tmpList.size();
            for (int i = 0; i < count; i++) {
                // 2枚目以降はファイル名に連番を付ける
                StringBuffer fileName = new StringBuffer(outputFile.getAbsolutePath());
                // Worked example: destination /x/scan.pdf gives /x/scan.pdf for i = 0 and
                // /x/scan(2).pdf for i = 2, because the number goes in before the last dot.
                if (i > 0) {
                    String repStr = "(x)".replace("x", String.valueOf(i));
                    fileName.insert(fileName.lastIndexOf("."), repStr);
                }
                ret = ProhibitCombHelper.copyFileCreatingDirs(tmpList.get(i), fileName.toString(), false);
                // A page that fails to copy fails the whole registration.
                if (!ret) {
                    break;
                }
            }

        }

        return ret;
    }

    @Override
    protected void onPostExecute(final Boolean result) {

        super.onPostExecute(result);

        if (result) {
            // 「スキャン画像をライブラリに登録しました。文字列」のトースト表示
            String saveDir = ScanFileUtils.toMyDocumentsPath(parentDirectory);
            ToastHelper.showToast(parentRunnable.scanActivity,
                    parentRunnable.scanActivity.getString(R.string.scan_register_success_toast_message, saveDir));
            // The history is cleared and the preview reset only after every page copied, so after
            // a failure the stored images remain.
            parentRunnable.scanActivity.loadController.clearHistory();
            parentRunnable.scanActivity.resetPreviewState();

            // 保存フラグを解除
            parentRunnable.scanActivity.scanSuccess = false;
            // アプリ画面の更新
            parentRunnable.scanActivity.refreshButtonLayout();
        } else {
            String saveDir = ScanFileUtils.toMyDocumentsPath(parentDirectory);
            String dialogMessage = parentRunnable.scanActivity.getString(
                    R.string.scan_register_fail_toast_message, saveDir);
            // 「文字列をライブラリに登録できませんでした。」のエラーダイアログ表示
            new ErrorDialogHelper().showErrorDialog(parentRunnable.scanActivity, dialogMessage, null);
        }
        parentRunnable.scanActivity.dismissSaveProgress();

    }
}
