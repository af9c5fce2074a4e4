/*
 * Signs the user in with Google, asking for the e-mail address and the full mail scope, and hands
 * the outcome back as the activity result. onCreate builds the sign-in client and launches the
 * sign-in screen once. onActivityResult stores the address and the server auth code in the
 * package-visible fields and posts a GmailTokenCheckTask. finishAuthentication, which is
 * package-visible, turns those fields into the result, signs out and finishes. The fields are
 * written and read on the main thread, since the task is posted through a Handler made there.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

/**
 * Google sign-in for a Gmail account (started by GmailAccountEditFragment with FROM=GMAIL, request
 * 107). It returns access_token, refresh_token and account_id (the mail address) in its result.
 * The sign-in service hands back a one-time server code for the account; that code is what this
 * screen keeps as the account's token pair.
 */
public class GmailAccountEdit extends PSMFragmentActivity {

    /**
     * Matches the sign-in result in onActivityResult; results for any other request code only
     * reach the superclass.
     */
    private static final int REQUEST_SIGN_IN = 9001;

    GoogleApiClient apiClient = null;
    String accessToken = null;
    String refreshToken = null;
    String accountId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope("https://mail.google.com/"))
                .build();
        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and reports connection failures to GmailConnectionFailedListener.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, new GmailConnectionFailedListener(this))
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();
        // Only on first creation. After a recreation the sign-in screen is already open and its
        // result still arrives in onActivityResult, so starting it again would stack a second one.
        if (savedInstanceState == null) {
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(apiClient), REQUEST_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SIGN_IN) {
            return;
        }
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result.isSuccess()) {
            GoogleSignInAccount account = result.getSignInAccount();
            accountId = account.getEmail();
            // Both token fields get the same server auth code, so finishAuthentication's
            // both-present check passes exactly when that code is present.
            accessToken = account.getServerAuthCode();
            refreshToken = account.getServerAuthCode();
        } else {
            SimpleLog.errorLog("GmailAccountEdit", "sign-in failed: " + result.getStatus().getStatusMessage());
        }
        // Posted in both branches, so the follow-up runs after onActivityResult returns even when
        // sign-in failed, in which case the token fields are still null.
        new Handler().post(new GmailTokenCheckTask(this));
    }

    /**
     * Returns the tokens (RESULT_OK when both are there, else RESULT_CANCELED), signs out of the
     * sign-in service and closes the screen.
     */
    void finishAuthentication() {
        if (accessToken != null && refreshToken != null) {
            Intent data = new Intent();
            data.putExtra("access_token", accessToken);
            data.putExtra("refresh_token", refreshToken);
            data.putExtra("account_id", accountId);
            setResult(Activity.RESULT_OK, data);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }
        if (apiClient != null) {
            // signOut is asynchronous: finish() runs at once, and the sign-out outcome goes to
            // GmailSignOutResultListener.
            Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new GmailSignOutResultListener(this));
        }
        finish();
    }
}
