/*
 * Capture callback that, once the web view has drawn into its capture canvas, posts the configured
 * message code to the handler after 100 ms.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.os.Handler;

import eu.sellalin.ineoprint.ui.log.Logger;

class CaptureReadyListener implements CaptureWebView.OnCaptureListener {
	
	final WebBrowserActivity activity;
	
	final Handler handler;
	
	final int what;
	
	CaptureReadyListener(WebBrowserActivity host, Handler handle, int code){
		activity = host;
		handler = handle;
		what = code;
	}

	@Override
	public void onCaptured( final CaptureWebView view ) {
		// 処理実行
		Logger.logDebug( "WebBrowserActivity", "onReadyCaptureWebView" );

		handler.sendMessageDelayed( handler.obtainMessage( what ), 100 );
	}

}
