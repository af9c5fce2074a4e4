/*
 * Runs the Drive link in three ordered steps. onCreate shows a progress bar and launches Google
 * sign-in once. onActivityResult finishes with RESULT_CANCELED on any sign-in failure; otherwise
 * it keeps the e-mail and starts a worker thread. That thread runs the blocking code-for-token
 * exchange, then posts GoogleDocsAuthTask through the handler, so the token fields written on the
 * worker are read back on the main thread. finishAuthentication builds the result from those
 * fields.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeTokenRequest;
import com.google.api.client.googleapis.auth.oauth2.GoogleTokenResponse;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.googledocs.KMAppGoogleDocs;

import java.io.IOException;

/**
 * Links a Google Drive account: Google sign-in asks for a server auth code with the Drive scope,
 * a worker thread exchanges the code for access and refresh tokens at the token endpoint, and
 * GoogleDocsAuthTask hands them back (extras access_token, refresh_token, account_id). The
 * sign-in is then signed out again, so the next link asks for an account afresh.
 */
public class GoogleDocsAuthActivity extends PSMFragmentActivity {
	private static final String TAG = "GoogleDocsAuthActivity";
	/**
	 * Matches the sign-in result in onActivityResult; other request codes only reach the
	 * superclass.
	 */
	private static final int REQUEST_SIGN_IN = 9001;
	private static final String DRIVE_SCOPE = "https://www.googleapis.com/auth/drive";

	String accessToken = null;
	String refreshToken = null;
	String accountId = null;
	private GoogleApiClient apiClient = null;
	/**
	 * Created with the activity on the main thread, so tasks posted from the worker thread run
	 * there.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SimpleLog.debugLog(TAG, "onCreate In");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_authenticating);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar_small);
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
		// The worker exchanges the server auth code requested here, with the force flag set. If
		// the response carries no refresh token, finishAuthentication cancels.
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.requestScopes(new Scope(DRIVE_SCOPE))
				.requestServerAuthCode(KMAppGoogleDocs.CLIENT_ID_FOR_SIGN_IN, true)
				.build();
		apiClient = new GoogleApiClient.Builder(this)
				.enableAutoManage(this, new GoogleDocsAuthConnectionListener(this))
				.addApi(Auth.GOOGLE_SIGN_IN_API, options)
				.build();
		// Only on first creation; after a recreation, the open sign-in screen still delivers its
		// result to onActivityResult.
		if (savedInstanceState == null) {
			startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(apiClient), REQUEST_SIGN_IN);
		}
		SimpleLog.debugLog(TAG, "onCreate Out End");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_SIGN_IN) {
			return;
		}
		GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
		// On this path the token task is never posted, and the token fields stay null.
		if (resultCode != Activity.RESULT_OK || result == null || !result.isSuccess()) {
			SimpleLog.errorLog(TAG, "sign-in failed");
			setResult(Activity.RESULT_CANCELED);
			finish();
			return;
		}
		final GoogleSignInAccount account = result.getSignInAccount();
		accountId = account.getEmail();
		// The token request does network I/O, so it runs off the main thread. The task is posted
		// whether or not the exchange succeeded.
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetchTokens(account.getServerAuthCode());
				handler.post(new GoogleDocsAuthTask(GoogleDocsAuthActivity.this));
			}
		}).start();
	}

	/**
	 * Fills accessToken and refreshToken from the token endpoint's response. On an IOException
	 * both stay null, which makes finishAuthentication return RESULT_CANCELED.
	 */
	private void fetchTokens(String authCode) {
		try {
			GoogleTokenResponse response = new GoogleAuthorizationCodeTokenRequest(new NetHttpTransport(),
					GsonFactory.getDefaultInstance(), KMAppGoogleDocs.tokenServerUrl(), KMAppGoogleDocs.CLIENT_ID,
					KMAppGoogleDocs.CLIENT_SECRET, authCode, "").execute();
			accessToken = response.getAccessToken();
			refreshToken = response.getRefreshToken();
		} catch (IOException e) {
			SimpleLog.errorLog(TAG, "token request failed: " + e);
		}
	}

	/** Returns the tokens when both came back; otherwise the link is cancelled. */
	void finishAuthentication() {
		SimpleLog.debugLog(TAG, "finishAuthentication In");
		if (accessToken != null && refreshToken != null) {
			Intent intent = new Intent();
			intent.putExtra("access_token", accessToken);
			intent.putExtra("refresh_token", refreshToken);
			intent.putExtra("account_id", accountId);
			setResult(Activity.RESULT_OK, intent);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
		// signOut is asynchronous: finish() runs without waiting, and the sign-out outcome goes to
		// GoogleDocsSignOutCallback.
		if (apiClient != null) {
			Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new GoogleDocsSignOutCallback(this));
		}
		finish();
		SimpleLog.debugLog(TAG, "finishAuthentication Out End");
	}
}
