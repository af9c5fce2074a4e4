/*
 * Runs the Evernote sign-in for a new account and returns its token, URLs, user id and account
 * name to the caller. onResume starts authentication once through an EvernoteStorage helper. The
 * reply arrives in onActivityResult under request code 10101. On success it stores account info on
 * the helper and starts a background UserNameFetchTask, which posts its result back through a
 * main-thread Handler. onGetUserName then packs everything into the result Intent and finishes;
 * any failure along the way finishes with RESULT_CANCELED.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.evernote.client.oauth.android.AuthenticationResult;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMActivity;
import eu.sellalin.ineoprint.ui.common.PSMThread;
import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.evernote.EvernoteAccountInfo;
import eu.sellalin.ineoprint.ui.storage.evernote.EvernoteStorage;

@SuppressWarnings("deprecation")
public class EvernoteAuthActivity extends PSMActivity {
	private boolean authInProgress = false;
    private ProgressBar progressBar = null;

    /**
     * Created once in onResume and shared with UserNameFetchTask, which reads the account name
     * from it on another thread.
     */
    private EvernoteStorage oauthHelper = null;
    /**
     * Kept so onGetUserName can copy its token, URLs and user id into the reply.
     */
    private AuthenticationResult authResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SimpleLog.debugLog("EvernoteAuthActivity", "onCreate In");
        setContentView(R.layout.account_authenticating);

        // The progress bar stays hidden until a valid token arrives in onActivityResult.
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressbar_small);
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.INVISIBLE);
        }

        super.onCreate(savedInstanceState);
        SimpleLog.debugLog("EvernoteAuthActivity", "onCreate Out End");
    }

	@Override
	protected void onResume() {
		SimpleLog.debugLog("EvernoteAuthActivity", "onResume In");
		super.onResume();
		// The null check starts authentication only on the first resume, so coming back from the
		// sign-in screen does not start it again.
		if (this.oauthHelper == null) {
			this.oauthHelper = new EvernoteStorage(this);

			try {
				oauthHelper.authenticate(this);
				// Returning here skips the exit log, since the outcome is delivered later through
				// onActivityResult.
				return;
			} catch (KMAppAuthException e) {
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
		}
		SimpleLog.debugLog("EvernoteAuthActivity", "onResume Out End");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Only request code 10101 is handled; any other reply is ignored.
		case 10101:
			 this.authResult = this.oauthHelper.getAuthenticationResult();

			// A cancelled screen, a missing result or a null token all cancel, handing back the
			// caller's data Intent when there is one.
			if (resultCode != RESULT_OK || authResult == null || authResult.getAuthToken() == null) {
				this.setResult(RESULT_CANCELED, data == null ? new Intent() : data);
				finish();
			} else {
				if (this.progressBar != null) {
					this.progressBar.setVisibility(View.VISIBLE);
				}

				EvernoteAccountInfo accountInfo = new EvernoteAccountInfo(
						Integer.MIN_VALUE, "", "", this.authResult.getAuthToken(),
						this.authResult.getNoteStoreUrl(), this.authResult.getWebApiUrlPrefix(),
						this.authResult.getUserId());
				// The account info is stored on the helper before the fetch task starts, and the
				// task then calls getAccountName on that same helper.
				this.oauthHelper.setAccountInfo(accountInfo);

				// A no-argument Handler binds to the looper of the calling thread, which is the
				// main thread here, so the posted task runs on the UI thread.
				UserNameFetchTask fetchTask = new UserNameFetchTask(new Handler());
				if (fetchTask != null) {
					fetchTask.start();
				}
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Sends RESULT_OK with five extras only when both authResult and name are present; otherwise
	 * it sends RESULT_CANCELED. It finishes in either case.
	 */
	final void onGetUserName(String name) {
		SimpleLog.debugLog("EvernoteAuthActivity", "onGetUserName In");
		if (this.authResult != null && name != null) {
			String oauthToken = this.authResult.getAuthToken();
			String noteStoreUrl = this.authResult.getNoteStoreUrl();
			String webApiUrlPrefix = this.authResult.getWebApiUrlPrefix();
			int userId = this.authResult.getUserId();
			Intent data = new Intent();
			data.putExtra("extra_oauth_token", oauthToken);
			data.putExtra("extra_note_store_url", noteStoreUrl);
			data.putExtra("extra_webapi_url_prefix", webApiUrlPrefix);
			data.putExtra("extra_user_id", userId);
			data.putExtra("extra_account_name", name);
			this.setResult(RESULT_OK, data);
		} else {
			this.setResult(RESULT_CANCELED, new Intent());
		}

		finish();
		SimpleLog.debugLog("EvernoteAuthActivity", "onGetUserName Out End");
	}

	/**
	 * Fetches the account name off the main thread, then hands itself to EvernoteAuthTask on the
	 * handler so the name is read back on the UI thread.
	 */
	protected class UserNameFetchTask extends PSMThread {
		final EvernoteAuthActivity activity = EvernoteAuthActivity.this;
		private Handler handler = null;
		String accountName = null;

		private UserNameFetchTask(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			if (EvernoteAuthActivity.this.oauthHelper != null) {
				// accountName stays null if the helper is missing.
				this.accountName = EvernoteAuthActivity.this.oauthHelper.getAccountName();
			}
			if (handler != null) {
				handler.post(new EvernoteAuthTask(this));
			}
			super.finishThread();
		}
	}
}
