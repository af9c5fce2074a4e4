/*
 * Background task that waits for page loading to finish and renders the page to a capture.pdf file
 * in internal storage. It then either starts uploading under the given path and name or shows a
 * save-failure error. The activity's progress dialog is shown before the work begins and hidden on
 * failure.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.text.TextUtils;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;

class CaptureSaveTask extends PSMAsyncTask {
	
	final WebBrowserActivity activity;
	
	CaptureSaveTask(WebBrowserActivity host){
		activity = host;
	}

	String path = null;

	String name = null;

	String displayName = null;

	/**
	 * params[0] is the target path and params[1] the file name. Both are stored in fields for the
	 * post-execute step.
	 */
	protected Boolean saveCapture( String... params ) {
		Boolean result = false;

		// 変数取得
		path = params[ 0 ];
		name = params[ 1 ];
		// The decoded name only feeds the failure message, where a null or empty value formats as
		// an empty string.
		displayName = ScanFileUtils.decodeFileName( path );

		// Polls at most 20 times at 100 ms each, about 2 seconds in total. An interrupt stops the
		// wait early, and a page still loading after that yields false.
		int counter = 0;

		// 非同期ロード完了待ち。
		while ( activity.loading && ( counter < 20 ) ) {
			++counter;

			// ロード中であれば待つ。
			try {
				Thread.sleep( 100 );
			} catch ( InterruptedException e ) {
				break;
			}
		}

		// ロード済みの場合は PDF 保存
		if ( !activity.loading ) {
			String pdfPath = Util.getInternalDirPath( activity.context );
			
			pdfPath = pdfPath + "capture";
			
			String pdfName = pdfPath + ".pdf";
			
			result = activity.captureToPdf( pdfName, activity.printCallback );
		}

		return result;
	}

	protected void onSaved( Boolean result ) {
		super.onPostExecute( result );

		activity.stopCapture();

		if ( result ) {
			// 転送
			activity.startPdfUpload( path, name );
		} else {
			// 保管失敗でエラー表示。

			String strErrMsg = activity.getString( R.string.msg_failed_file_save,
					( TextUtils.isEmpty( displayName ) ) ? "" : displayName );

			ErrorDialogHelper errorHandler = new ErrorDialogHelper();
			errorHandler.showErrorDialog( activity, strErrMsg, null );

			activity.hideProgress();
			activity.uploading = false;
		}
	}

	@Override
	protected void onPreExecute() {
		// 処理開始。
		activity.showProgress( activity.getString( R.string.filer_upload_progress_title),
				activity.getString( R.string.filer_upload_progress_message ) );
	}

	@Override
	protected Object doInBackground( Object[] params ) {
		return saveCapture( (String[]) params );
	}

	@Override
	protected void onPostExecute( Object result ) {
		onSaved( (Boolean) result );
	}

}
