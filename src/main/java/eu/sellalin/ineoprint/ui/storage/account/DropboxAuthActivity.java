/*
 * Runs the Dropbox sign-in. onCreate builds and connects a DropboxStorage session with its app key
 * pair and posts DropboxAuthTask to a main-thread handler. A later onResume, once authStarted is
 * true, completes authentication and hands the next step to DropboxFetchTask on a background
 * thread.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMActivity;
import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.dropbox.DropboxStorage;

/**
 * Description	Activity that runs the Dropbox authentication flow
 */

public class DropboxAuthActivity extends PSMActivity {
	/**
	 * Package-private, so same-package classes such as the tasks given this activity can reach the
	 * session, flags and tokens.
	 */
	DropboxStorage session;
	Handler handler = new Handler();
	boolean authStarted = false;
	boolean authSucceeded = false;
	String[] tokens = null;
	String appKey = null;
	String appSecret = null;
	private ProgressBar progressBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SimpleLog.debugLog("DropboxAuthActivity", "onCreate In");
		super.onCreate(savedInstanceState);
		session = new DropboxStorage();
		session.setAppKeys("DROPBOX_APP_KEY_PLACEHOLDER",
				"DROPBOX_APP_SECRET_PLACEHOLDER");
		session.connect();
		// Posting queues the task on the main thread instead of running it inside onCreate.
		handler.post(new DropboxAuthTask(this));
		SimpleLog.debugLog("DropboxAuthActivity", "onCreate Out End");
	}

	@Override
	protected void onResume() {
		SimpleLog.debugLog("DropboxAuthActivity", "onResume In");
		super.onResume();
		// Only a resume after authStarted is set finishes authentication; on KMAppAuthException
		// the activity finishes and no fetch thread is started.
		if (authStarted == true) {
			// Show progress while authenticating
			setContentView(R.layout.account_authenticating);
			progressBar = (ProgressBar) findViewById(R.id.progressbar_small);
			if (progressBar != null)
				progressBar.setVisibility(View.VISIBLE);

			try {
				tokens = session.finishAuthentication();
				authSucceeded = true;
			} catch (KMAppAuthException e) {
				finish();
			}
			// Continue on a background thread once authentication has finished
			if (authSucceeded)
				new Thread(new DropboxFetchTask(this)).start();
		}
		SimpleLog.debugLog("DropboxAuthActivity", "onResume Out End");
	}
}
