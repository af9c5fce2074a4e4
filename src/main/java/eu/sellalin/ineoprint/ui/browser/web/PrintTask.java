/*
 * Background print preparation that captures the current page twice, a portrait file and a
 * landscape file in their own temp subfolders. On completion it either opens the print screen or
 * reports an error. printInBackground fills the mode, path, result-code and orientation fields
 * that onPrinted later reads, so the two steps share state through this object. Modes 0 and 1 use
 * page capture with a result code, and mode 2 uses image capture with a boolean.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagLauncher;
import eu.sellalin.ineoprint.ui.print.PrintActivity;
import eu.sellalin.ineoprint.ui.log.Logger;

class PrintTask extends PSMAsyncTask {
	
	final WebBrowserActivity.PrintHandler session;
	
	PrintTask(WebBrowserActivity.PrintHandler host) {
		session = host;
	}

	/**
	 * Set from params[0]. Only 0, 1 and 2 do any work; other values capture nothing, and onPrinted
	 * then only stops the capture.
	 */
	Integer mode = null;

	String portraitPath = null;

	String landscapePath = null;

	/**
	 * 0 means success. In onPrinted, -2 selects the page-limit message, and any other failure code
	 * selects the generic print error.
	 */
	int resultCode = -1;

	int orientation = Configuration.ORIENTATION_PORTRAIT;

	protected Boolean printInBackground( Integer... params ) {
		Boolean result = false;

		// 印刷モードを取得
		mode = params[ 0 ];

		// テンポラリークリア
		session.activity.refreshTempDirs();

		// 出力パスを取得
		portraitPath = Util.ensureSubDir( session.activity.context, "portrait" )
				+ session.activity.buildCaptureName( session.activity.webView.getTitle() );
		landscapePath = Util.ensureSubDir( session.activity.context, "landscape" )
				+ session.activity.buildCaptureName( session.activity.webView.getTitle() );

		// Orientation is read now so that onPrinted can pick the file matching the screen at
		// capture time.
		orientation = session.activity.getResources().getConfiguration().orientation;

		// Modes 0 and 1 differ only in the last capturePages flag. The landscape file is made only
		// when the portrait capture returned 0, so result is true only if both succeed.
		if ( mode == 0 ) {
			resultCode = session.activity.capturePages( portraitPath + ".pdf", session.activity.downloadCallback,
					2, false );
			if ( resultCode == 0 ) {
				resultCode = session.activity.capturePages( landscapePath + ".pdf", session.activity.downloadCallback,
						1, false );
				if ( resultCode == 0 ) {
					result = true;
				}
			}
		} else if ( mode == 1 ) {
			resultCode = session.activity.capturePages( portraitPath + ".pdf", session.activity.downloadCallback,
					2, true );
			if ( resultCode == 0 ) {
				resultCode = session.activity.capturePages( landscapePath + ".pdf", session.activity.downloadCallback,
						1, true );
				if ( resultCode == 0 ) {
					result = true;
				}
			}
		} else if ( mode == 2 ) {
			// Mode 2 uses the same chain: landscape is attempted only after the portrait capture
			// succeeds.
			result = session.activity.capturePngWithOrientation( portraitPath + ".pdf", session.activity.downloadCallback, 2 );
			if (result) {
				result = session.activity.capturePngWithOrientation( landscapePath + ".pdf", session.activity.downloadCallback, 1 );
			}
		}

		return result;
	}

	protected void onPrinted( Boolean result ) {
		super.onPostExecute( result );

		session.activity.stopCapture();


		// For modes 0 and 1 the progress dialog is closed first. On failure the print dialog is
		// dismissed, an error is shown and the busy state is cleared.
		if ( mode == 0 || mode == 1 ) {
			if ( session.activity.printProgressDialog != null ) {
				session.activity.printProgressDialog.dismiss();
				session.activity.printProgressDialog = null;
			}

			if ( !result ) {
				session.activity.printHandler.dismissPrintDialog();

				if ( resultCode == -2 ) {
					ErrorDialogHelper errorHandler = new ErrorDialogHelper();
					errorHandler.showErrorDialog( session.activity.context,
							WebBrowserActivity.buildPageOverMessage(session.activity.context), null );
				} else {
					ErrorDialogHelper errorHandler = new ErrorDialogHelper();
					errorHandler.showErrorDialogById( session.activity.context, R.string.common_err_print_failed, null );
				}

				// 通信終了の表示
				session.activity.setBusy( false );
			} else {
				Logger.logDebug( "WebBrowserActivity", "start PrintActivity -- mPdfPath = " + portraitPath + ".pdf" );
				Logger.logDebug( "WebBrowserActivity", "start PrintActivity -- mPdfPath_landscape = " + landscapePath
						+ ".pdf" );

				session.activity.sourceUri = Util.toFileUri( portraitPath + ".pdf" );
				session.activity.targetUri = Util.toFileUri( landscapePath + ".pdf" );

				// When the printing flag is set, the file matching the orientation read earlier
				// goes to NfcTagLauncher; for example, landscape sends targetUri. The flag is then
				// reset, so the next run starts the print screen instead.
				if ( session.activity.printing ) {
					Uri uri_print = session.activity.sourceUri;
					if ( orientation == Configuration.ORIENTATION_LANDSCAPE ) {
						uri_print = session.activity.targetUri;
					}

					session.activity.setEasyConnectMode( session.activity.nfcMode );

					NfcTagLauncher.printUri(session.activity.activity, session.activity.nfcData, 
							uri_print, 2);
					session.activity.printing = false;
				} else {
					// Otherwise PrintActivity receives the portrait URI as data and the landscape
					// URI as an extra.
					Intent intent = new Intent( Intent.ACTION_SEND );
					intent.setData( session.activity.sourceUri );
					intent.putExtra( "extra_print_file_landscape", session.activity.targetUri );
					intent.putExtra( "screen_id", 91 );
					intent.putExtra( "ineoPRINT_SendFrom", "WebBrowser" );
					intent.setClassName( session.activity, PrintActivity.class.getName() );
					session.activity.startActivity( intent );
				}
			}
		} else if ( mode == 2 ) {
			if ( session.activity.printProgressDialog != null ) {
				session.activity.printProgressDialog.dismiss();
				session.activity.printProgressDialog = null;
			}

			if ( !result ) {
				session.activity.printHandler.dismissPrintDialog();

				ErrorDialogHelper errorHandler = new ErrorDialogHelper();
				errorHandler.showErrorDialogById( session.activity.context, R.string.common_err_print_failed, null );

				// 通信終了の表示
				session.activity.setBusy( false );
			} else {
				// Mode 2 always starts PrintActivity with freshly built file URIs and leaves the
				// activity's stored URIs unchanged.
				Uri portraitUri = Util.toFileUri( portraitPath + ".pdf" );
				Uri landscapeUri = Util.toFileUri( landscapePath + ".pdf" );

				Intent intent = new Intent( Intent.ACTION_SEND );
				intent.setData( portraitUri );
				intent.putExtra( "screen_id", 91 );
				intent.putExtra( "extra_print_file_landscape", landscapeUri );
				intent.putExtra( "ineoPRINT_SendFrom", "WebBrowser" );
				intent.setClassName( session.activity, PrintActivity.class.getName() );
				session.activity.startActivity( intent );
			}
		}
	}

	@Override
	protected Object doInBackground( Object[] params ) {
		return printInBackground( (Integer[]) params );
	}

	@Override
	protected void onPostExecute( Object result ) {
		onPrinted( (Boolean) result );
	}

}
