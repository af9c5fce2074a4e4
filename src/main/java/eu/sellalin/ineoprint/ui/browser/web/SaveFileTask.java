/*
 * Background task that saves the browser's current capture as a PDF behind a progress dialog.
 * onPreExecute opens the progress UI. doInBackground takes a directory and a file name, waits for
 * page loading to finish, makes the name unique and writes the PDF. onPostExecute stops the
 * capture, hides the progress and shows either the saved folder in a toast or an error dialog.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.common.ToastHelper;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;

import java.io.File;

class SaveFileTask
extends PSMAsyncTask<String, Void, Boolean> {
    final WebBrowserActivity browser;
    String fileName;
    String filePath;

    SaveFileTask(WebBrowserActivity webBrowserActivity) {
        this.filePath = null;
        this.fileName = null;
        this.browser = webBrowserActivity;
    }

    @Override
    protected Boolean doInBackground(String ... params) {
        return this.saveFile(params);
    }

    @Override
    protected void onPostExecute(Boolean status) {
        this.showSaveResult(status);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.browser.showProgress(this.browser.getString(R.string.intent_app_save_title), this.browser.getString(R.string.intent_app_save_message));
    }

    protected Boolean saveFile(String ... fileNames) {
        // params must hold at least two strings, the path first and the name second; fewer throws
        // ArrayIndexOutOfBoundsException.
        this.filePath = fileNames[0];
        this.fileName = fileNames[1];
        int wait = 0;
        // wait up to 20 x 100 ms for the page to finish loading
        while (this.browser.loading && wait < 20) {
            wait++;
            try {
                Thread.sleep(100L);
            }
            catch (InterruptedException e) {
                break;
            }
        }
        // Still loading after the roughly two-second wait, or after an interrupt cut the wait
        // short, means the save is abandoned and false is returned.
        if (this.browser.loading) {
            return false;
        }
        // The unique name replaces fileName so the toast later points at the file actually
        // written.
        this.fileName = this.browser.makeUniquePdfName(this.filePath, this.fileName);
        boolean status = this.browser.saveCaptureAsPdf(this.filePath, this.fileName);
        return status;
    }

    protected void showSaveResult(Boolean status) {
        super.onPostExecute(status);
        this.browser.stopCapture();
        this.browser.hideProgress();
        if (status.booleanValue()) {
            // Path and name are joined with no separator, so filePath has to end with one. For
            // example "/a/b/" plus "x.pdf" gives /a/b/x.pdf, and /a/b is what gets displayed.
            String targetPath = this.filePath + this.fileName;
            String dirPath = new File(targetPath).getParentFile().getAbsolutePath();
            String dirDisplayName = ScanFileUtils.toMyDocumentsPath(dirPath);
            String msg = String.format(this.browser.getString(R.string.msg_file_save_complete_disp_dir), dirDisplayName);
            ToastHelper.showToast(this.browser.context, msg);
        } else {
            ErrorDialogHelper errorDialogHelper = new ErrorDialogHelper();
            // Every false result, including a load timeout, shows this same file-size message.
            errorDialogHelper.showErrorDialogById(this.browser.context, R.string.common_err_common_file_size_over, null);
        }
    }
}
