/*
 * Prepares an upload and hands it to the activity. onPreExecute shows a progress dialog. The
 * background call stores the source path and target name from its two arguments and puts the
 * decoded source file name into registrationError. showResult then starts the activity's upload
 * with those values, or on failure shows a formatted error and closes the dialog.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.text.TextUtils;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;

class UploadTask extends PSMAsyncTask {
    final MailListAndBodyActivity activity;
    String sourcePath;
    String targetName;
    String registrationError;

    UploadTask(MailListAndBodyActivity mailListAndBodyActivity) {
        super();
        activity = mailListAndBodyActivity;
        sourcePath = null;
        targetName = null;
        registrationError = null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params must be a String[] with at least two items, source path then target name. The
        // fields set here are read on the UI thread in showResult.
        return registerInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        activity.showProgressDialog2(activity
                        .getString(R.string.filer_upload_progress_title),
                activity.getString(R.string.filer_upload_progress_message));
    }

    protected Boolean registerInBackground(String... args) {
        sourcePath = args[0];
        targetName = args[1];
        registrationError = ScanFileUtils.decodeFileName(sourcePath);
        return true;
    }

    protected void showResult(Boolean success) {
        if (success) {
            activity.uploadFiles(sourcePath, targetName);
        } else {
            String str = activity.getString(
                    R.string.scan_register_fail_toast_message,
                    new Object[]{TextUtils.isEmpty(registrationError) ? ""
                            : registrationError});
            new ErrorDialogHelper().showErrorDialog(activity, str, null);
            activity.dismissProgressDialog2();
        }
        // The base class's post-execute handling runs only after the result has been acted on.
        super.onPostExecute(success);
    }
}
