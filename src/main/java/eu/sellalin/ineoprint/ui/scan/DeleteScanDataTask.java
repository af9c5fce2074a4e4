/*
 * Clears the device's stored scan images through the activity's loadController off the UI thread,
 * then reports the outcome on the UI thread. On success it shows a toast and resets the preview;
 * on failure it shows an error dialog. Both outcomes then refresh the buttons and close the save
 * progress dialog.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.common.ToastHelper;

/**
 * 非同期にスキャンデータを削除するタスクです。
 * 
 */
class DeleteScanDataTask extends PSMAsyncTask<Void, Void, Boolean> {

    final DeleteScanDataRunnable parentRunnable;

    /**
     * コンストラクタ
     * 
     * @param act
     *            DeleteScanDataRunnable
     */
    DeleteScanDataTask(DeleteScanDataRunnable act) {
        super();
        parentRunnable = act;
    }

    /**
     * The Boolean returned by clearHistory arrives as result in onPostExecute.
     */
    @Override
    protected Boolean doInBackground(Void... unused) {

        // 装置の溜め画像を削除
        return parentRunnable.scanActivity.loadController.clearHistory();
    }

    @Override
    protected void onPostExecute(Boolean result) {

        super.onPostExecute(result);

        if (result) {
            // 「スキャンデータを削除しました。」のトースト表示
            ToastHelper.showToastById(parentRunnable.scanActivity, R.string.scan_scandata_deleted);

            // スキャンデータ一覧更新
            parentRunnable.scanActivity.resetPreviewState();
        } else {
            // スキャンデータを削除できませんでした。
            new ErrorDialogHelper().showErrorDialogById(parentRunnable.scanActivity,
                    R.string.scan_scandata_could_not_delete, null);
        }
        // Runs after either branch, so the buttons and progress dialog are updated whether or not
        // the deletion worked.
        parentRunnable.scanActivity.refreshButtonLayout();
        parentRunnable.scanActivity.dismissSaveProgress();
    }
}
