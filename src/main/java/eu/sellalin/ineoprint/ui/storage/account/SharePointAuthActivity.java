/*
 * Runs SharePoint sign-in for the account form and hands back the session. readIntent takes the
 * site URL, user name and password from the launching intent. Every onResume builds a
 * SharePointStorage client, shows a progress dialog and starts an AuthenticationThread. The thread
 * signs in with an https retry, copies the FedAuth and rtFa cookies into activity fields, looks up
 * the account name with another https retry, and posts a task to the UI handler.
 * finishAuthentication returns those fields as extras under the keys the edit fragment reads, then
 * closes the activity.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMActivity;
import eu.sellalin.ineoprint.ui.common.PSMThread;
import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointAccountInfo;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointStorage;

public class SharePointAuthActivity extends PSMActivity {
    private SharePointStorage sharePointClient;
    private SharePointAccountInfo accountInfo = null;
    private String password = null;
    private String siteUrl = null;
    private Handler handler = new Handler();
    private String rtFa = null;
    private String fedAuth = null;
    private String accountName = null;
    private ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        SimpleLog.debugLog("SharePointAuthActivity", "onCreate In");
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        readIntent(intent);

        // Tasks that AuthenticationThread posts run on this handler's thread, which is the UI
        // thread because onCreate runs there.
        this.handler = new Handler();

        SimpleLog.debugLog("SharePointAuthActivity", "onCreate Out End");
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        SimpleLog.debugLog("SharePointAuthActivity", "onResume In");
        super.onResume();
        // Runs on every resume, so returning to this activity starts a new client and a new
        // thread. The dialog is created only if none is held.
        startAuthentication();
        SimpleLog.debugLog("SharePointAuthActivity", "onResume Out End");
    }


    private void readIntent(final Intent intent) {
        SimpleLog.debugLog("SharePointAuthActivity", "getAccountInfoFromIntent In");
        if (intent != null) {
            this.siteUrl = intent.getStringExtra("site_url");
            final String userName = intent.getStringExtra("account_name");
            this.password = intent.getStringExtra("password");
            // The user name also serves as the display name. Id -1 and null cookies mark an
            // account that is not yet authenticated.
            this.accountInfo = new SharePointAccountInfo(-1, userName, userName, siteUrl, null, null);
        }
        SimpleLog.debugLog("SharePointAuthActivity", "getAccountInfoFromIntent Out");
    }

    private void showProgressDialog() {
        SimpleLog.debugLog("SharePointAuthActivity", "startProgressDialog In");
        // A dialog is created only when none is held, so repeated calls never stack dialogs;
        // hideProgressDialog clears the field so a new one can be created. Touches outside do not
        // dismiss it, and the cancel button and key presses go to the SharePointAuth listeners.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(SharePointAuthActivity.this);

            final Resources resource = SharePointAuthActivity.this.getResources();
            this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            this.progressDialog.setCancelable(true);
            this.progressDialog.setMessage(resource.getString(R.string.auth_progress_dlg_message));
            this.progressDialog.setButton(resource.getString(R.string.onetap_cancel), new SharePointAuthPositiveListener(this));
            this.progressDialog.setOnKeyListener(new SharePointAuthKeyListener(this));
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.show();
        }
        SimpleLog.debugLog("SharePointAuthActivity", "startProgressDialog Out");
    }

    AuthenticationThread authThread = null;
    private void startAuthentication() {
        SimpleLog.debugLog("SharePointAuthActivity", "getAccountName In");

        this.sharePointClient = new SharePointStorage(this.accountInfo);
        showProgressDialog();
        this.authThread = new AuthenticationThread();
        if( this.authThread != null ) {
            this.authThread.start();
        }
        SimpleLog.debugLog("SharePointAuthActivity", "startProgressDialog Out");
    }

    private void hideProgressDialog() {
        SimpleLog.debugLog("SharePointAuthActivity", "stopProgressDialog In");
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        SimpleLog.debugLog("SharePointAuthActivity", "stopProgressDialog Out");
    }

    void finishAuthentication(final int resultCode) {
        SimpleLog.debugLog("SharePointAuthActivity", "finishAuthentication In");

        final Intent intent = new Intent();
        // Only RESULT_OK carries extras, and the keys must match those read in
        // SharePointAccountEditFragment.onActivityResult. Any other code returns an empty intent.
        if( resultCode == Activity.RESULT_OK ) {
            intent.putExtra("rtfa", this.rtFa);
            intent.putExtra("fedauth", this.fedAuth);
            intent.putExtra("account_name", this.accountName);
            intent.putExtra("site_url", this.siteUrl);
            setResult( resultCode, intent);
        } else {
            setResult( resultCode, intent);
        }

        finish();
        SimpleLog.debugLog("SharePointAuthActivity", "finishAuthentication Out");
    }

    class AuthenticationThread extends PSMThread {
        final SharePointAuthActivity activity = SharePointAuthActivity.this;
        /**
         * Set by cancel() and checked only once, after sign-in succeeds and before the
         * account-name lookup. When it is set, no result task is posted.
         */
        boolean cancelled = false;

        private AuthenticationThread() {
        }

        public void cancel() {
            SimpleLog.debugLog("SharePointAuthActivity", "AuthenticationThread#cancel In");
            this.cancelled = true;
            SimpleLog.debugLog("SharePointAuthActivity", "AuthenticationThread#cancel Out End");
        }

        @Override
        public void run() {
            SimpleLog.debugLog("SharePointAuthActivity", "AuthenticationThread#run In");
            if (SharePointAuthActivity.this.sharePointClient != null) {
                if (SharePointAuthActivity.this.sharePointClient != null) {
                    final boolean success = authenticate();
                    if (success) {
                        // The cookies are read from the client that just signed in, before
                        // fetchAccountName replaces sharePointClient with a client that holds only
                        // cookies.
                        SharePointAuthActivity.this.fedAuth = SharePointAuthActivity.this.sharePointClient.getFedAuthCookie();
                        SharePointAuthActivity.this.rtFa = SharePointAuthActivity.this.sharePointClient.getRtFaCookie();
                        if( !this.cancelled ) {
                            final String accountName = fetchAccountName();
                            // Which task is posted depends only on whether the lookup returned a
                            // name.
                            if( accountName != null ) {
                                SharePointAuthActivity.this.accountName = accountName;
                                SharePointAuthActivity.this.handler.post(new SharePointAuthCancelTask(this));
                            } else {
                                SharePointAuthActivity.this.handler.post(new SharePointAuthSuccessTask(this));
                            }
                        }
                    } else {
                        hideProgressDialog();
                        SharePointAuthActivity.this.handler.post(new SharePointAuthCompleteTask(this));

                    }
                }
            }
            // finishThread runs on every path, including cancel and failure.
            super.finishThread();
            SimpleLog.debugLog("SharePointAuthActivity", "AuthenticationThread#run Out End");
        }

        private boolean authenticate() {
            SimpleLog.debugLog("SharePointAuthActivity", "AuthenticationThread#authenticate  In");
            boolean ret = false;

            try {
                SharePointAuthActivity.this.sharePointClient.authenticate(SharePointAuthActivity.this.accountInfo.getAccountName(), SharePointAuthActivity.this.password, SharePointAuthActivity.this.accountInfo.getSiteUrl());
                ret = true;
            } catch (final KMAppAuthException e) {
                // https で再接続する
                SharePointAuthActivity.this.siteUrl = SharePointAuthActivity.this.siteUrl.replace("http://", "https://");
            }

            if (!ret) {
                try {
                    SharePointAuthActivity.this.sharePointClient.authenticate(SharePointAuthActivity.this.accountInfo.getAccountName(), SharePointAuthActivity.this.password, SharePointAuthActivity.this.siteUrl);
                    ret = true;
                } catch (final KMAppAuthException e) {
                }
            }
            SimpleLog.debugLog("SharePointAuthActivity", "AuthenticationThread#authenticate Out End");
            return ret;
        }

        private String fetchAccountName() {
            SimpleLog.debugLog("SharePointAuthActivity", "AuthenticationThread#getAccountName  In");

            // Both lookups reuse the cookies that run captured after sign-in.
            final String rtFa = SharePointAuthActivity.this.rtFa;
            final String fedAuth = SharePointAuthActivity.this.fedAuth;

            String accountName = lookupAccountName(SharePointAuthActivity.this.siteUrl, rtFa, fedAuth);

            if( accountName == null ) {
                // httpsでリトライする
                SharePointAuthActivity.this.siteUrl = SharePointAuthActivity.this.siteUrl.replace("http://", "https://");
                accountName = lookupAccountName(SharePointAuthActivity.this.siteUrl, rtFa, fedAuth);
            }

            SimpleLog.debugLog("SharePointAuthActivity", "AuthenticationThread#getAccountName Out End");
            return accountName;
        }

        /**
         * Builds a new client that holds only the URL and cookies, with id 0 and no names, and
         * stores it in sharePointClient in place of the sign-in client. Any KMAppException yields
         * null, which triggers the https retry in fetchAccountName.
         */
        private String lookupAccountName(final String siteUrl, final String rtFa, final String fedAuth) {
            SimpleLog.debugLog("SharePointAuthActivity", "AuthenticationThread#getAccountName  In");

            String accountName = null;
            final SharePointAccountInfo accountInfo = new SharePointAccountInfo(0, null, null, siteUrl, rtFa, fedAuth);

            SharePointAuthActivity.this.sharePointClient = new SharePointStorage(accountInfo);
            try {
                accountName = SharePointAuthActivity.this.sharePointClient.getAccountName();
            } catch (final KMAppException e) {
            }
            SimpleLog.debugLog("SharePointAuthActivity", "AuthenticationThread#getAccountName Out End");
            return accountName;
        }
    }
}
