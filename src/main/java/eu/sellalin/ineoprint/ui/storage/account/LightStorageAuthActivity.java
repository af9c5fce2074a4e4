package eu.sellalin.ineoprint.ui.storage.account;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.PSMThread;
import eu.sellalin.ineoprint.ui.common.PSMActivity;
import eu.sellalin.ineoprint.ui.storage.lightstorage.AuthToken;
import eu.sellalin.ineoprint.ui.storage.lightstorage.LightStorageOAuthAuthenticator;
import eu.sellalin.ineoprint.ui.log.Logger;

/**
 * SaaS::공공클라우드 인증Activity 
 *
 */
public class LightStorageAuthActivity extends PSMActivity {
	
	/** Class name token */
	private static final String CLASS_NAME = "LightStorageAuthActivity";
	
	/** WebView */
	WebView webView					= null;
	/** Certification completion */
	boolean authCompleted			= false;
	/** Result code */
	int resultCode					= -1;
	/** Device authentication requests */
	AuthToken authRequest = null;
	/** Builds the authentication URL and gets the authentication result */
	LightStorageOAuthAuthenticator authenticator = null;
	/** Progress Bar */
	ProgressBar progressBar			= null;
	/** Result handling task */
	AuthResultTask resultTask		= null;
	/** Page load monitor */
	private PageLoadMonitor chromeClient = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//setting view layout
		setContentView(R.layout.account_authenticating);
		//show progressbar
		progressBar = (ProgressBar)findViewById(R.id.progressbar_small);
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		//create authenticator
		authenticator = new LightStorageOAuthAuthenticator();
		
		//Launch the authentication page
		loadAuthPage();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Cleanup runs only when the activity is finishing, not on a plain stop such as going to
		// the background. removeAllCookie clears every cookie, so the next sign-in starts without
		// a session.
		if(isFinishing()){
			//resultTask
			if (resultTask != null ){
				resultTask.cancel();
			}
			//Stop monitoring page load
			if (chromeClient != null) {
				chromeClient.cancelTimeoutMonitor();
			}
			//delete non-permanent cookie information.
			CookieManager cookieManager = CookieManager.getInstance();
			if (cookieManager != null) {
				cookieManager.removeAllCookie();
			}
		}
	}
	
	/** Launch the authentication page */
	private void loadAuthPage () {
		// The page is built and loaded only once per WebView. An empty auth URL returns result 2,
		// which the edit fragment ignores because it reads data only on RESULT_OK.
		if (webView == null) {
			webView = new WebView(this);
			//Web view settings
			configureWebSettings(webView.getSettings());
			//Show scrollbar
			webView.setVerticalScrollbarOverlay(true);
			//Ensures that the view has focus and gets a text input.
			webView.requestFocus(View.FOCUS_DOWN);
			//Use a software layer
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			//WebView client
			webView.setWebViewClient(new LightStorageWebViewClient(this));
			
			//Chrome client for progressBar
			chromeClient = new PageLoadMonitor();
			webView.setWebChromeClient(chromeClient);
			
			//Retrieving access url and then launch authentication page 
			String getPasswordUrl = authenticator.getAuthenticateUrl("https://pagescopemobile_redirect", "psma_lightstorage_access");
			if (TextUtils.isEmpty(getPasswordUrl)){
				Logger.logError(CLASS_NAME, "getAuthenticateUrl() result null or empty");
				//Authentication send back errors
				setResult(2);
				finish();
			} else {
				webView.loadUrl(getPasswordUrl);
			}
		}
	}
	
	/** Web view settings */
	private void configureWebSettings(WebSettings settings) {
		if (settings != null) {
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			// Zoom works by pinch only, and the on-screen zoom controls stay hidden.
			settings.setDisplayZoomControls(false);
			settings.setJavaScriptEnabled(true);
			// Wide viewport with overview mode fits the page to the screen width.
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
		}
	}
	
	/** Web chromeClient for get progress */
	class PageLoadMonitor extends WebChromeClient {
		
		final LightStorageAuthActivity activity = LightStorageAuthActivity.this;
		
		int progress = 0;
		
		int startProgress = 0;
		
		private boolean monitorStarted = false;
		
		private Handler timeoutHandler = null;
		
		private PageLoadMonitor() {
			super();
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progress = newProgress;
			//get first progress and then start timeout monitor
			if (!monitorStarted) {
				monitorStarted = true;
				startTimeoutMonitor(newProgress);
			}
		}
		
		/** Start timeout monitor
		 * @param startProgress progress reported first */
		private void startTimeoutMonitor(int startProgress) {
			// A first report of 100 means the page is already loaded, so no timeout is armed.
			// Otherwise message 0 fires after 10000 ms (10 s).
			if (startProgress != 100) {
				this.startProgress = startProgress;
				
				//start timeout handler
				timeoutHandler = new LightStorageProgressHandler(this);
				timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(0), 10000L);
			}
		}
		
		/** Stop timeout monitor */
		public void cancelTimeoutMonitor() {
			// Removes only a pending message 0. Once it has fired, this does nothing.
			if (timeoutHandler != null && timeoutHandler.hasMessages(0)) {
				Logger.logDebug(CLASS_NAME, "Page Loading Monitor Canceled");
				timeoutHandler.removeMessages(0);
			}
		}
	}
	
	/** Thread for getting result */
	class AuthResultTask extends PSMThread {
		
		private boolean cancelled = false;
		private PSMRunnable resultCallback = null;
		private Handler handler = null;
		
		public AuthResultTask (PSMRunnable resultCallback) {
			this.resultCallback = resultCallback;
			// The no-argument Handler binds to the constructing thread's Looper. The task must
			// therefore be created on a thread that has one, normally the main thread.
			handler = new Handler();
		}
		
		@Override
		public void run() {
			// Blocks this worker thread until the result arrives or the wait is cancelled. The
			// code is stored in the outer resultCode.
			resultCode = authenticator.getAuthResult(authRequest);
			if ((handler != null) && (resultCallback != null)) {
				if (!cancelled) {
					// The callback is posted at most once. Clearing the reference also keeps
					// cancel from ending it afterwards.
					handler.post(resultCallback);
					//clear resource
					resultCallback = null;
				}
			} else {
				Logger.logError(CLASS_NAME, "mHandler or mResultRunnable is null");
				//Authentication send back errors
				setResult(2);
				finish();
			}
			//finish thread for discard resource list
			finishThread();
		}
		
		public void cancel() {
			cancelled = true;
			if ((handler != null) && (resultCallback != null)) {
				// Ends the callback and removes a post that has not run yet. The cancelled flag
				// also stops run from posting later.
				resultCallback.end();
				//cancel point is in the wait logic of getAuthResult
				handler.removeCallbacks(resultCallback);
			}
		}
	}
	
}
