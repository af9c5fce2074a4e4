/*
 * Background task that shows an upload progress dialog and records the file path and name passed
 * to execute, plus a display label decoded from the path. On completion it either hands the file
 * to MailBodyActivity.uploadFiles or shows an error dialog naming the file. Only the failure path
 * hides the progress dialog here.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.text.TextUtils;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;

class MailAttachmentUploadTask extends PSMAsyncTask {

		final MailBodyActivity activity;


		MailAttachmentUploadTask(MailBodyActivity activity) {
			this.activity = activity;
		}
		String filePath = null;
		String fileName = null;
		String fileLabel = null;

		@Override
		protected Object doInBackground(Object[] params) {
			Boolean result;

			// The array passed to execute must itself be a String[], path first and name second,
			// because the cast applies to the whole array.
			result = prepareUpload((String[]) params);
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			onUploadFinished((Boolean) result);
		}

		@Override
		protected void onPreExecute() {
			activity.showProgressDialog(activity.getString(R.string.filer_upload_progress_title), activity.getString(R.string.filer_upload_progress_message));
		}

		protected Boolean prepareUpload(String ...params) {
			filePath = params[0];
			fileName = params[1];
			fileLabel = ScanFileUtils.decodeFileName(filePath);
			return true;
		}

		protected void onUploadFinished(Boolean result) {
			if (result) {
				activity.uploadFiles(filePath, fileName);
			} else {
				final String text = activity.getString(R.string.scan_register_fail_toast_message, TextUtils.isEmpty(fileLabel) ? "" : fileLabel);
				final ErrorDialogHelper dialogHelper = new ErrorDialogHelper();
				dialogHelper.showErrorDialog(activity, text, null);
				activity.hideProgressDialog();
			}
			super.onPostExecute(result);
		}
	}
