package eu.sellalin.ineoprint.ui.storage.account;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.storage.lightstorage.AuthToken;

/**
 * Drives the light storage sign-in page inside the activity's WebView. While a page loads, the
 * WebView is hidden behind the progress bar. When loading finishes the page is shown, unless the
 * stall watchdog set authCompleted, which ends the activity with code 2. A navigation to the
 * redirect prefix is parsed into a new AuthToken. Only a success code with the expected state and
 * a non-null auth code starts LightStorageAuthFinishTask. The -18 result ends with
 * RESULT_CANCELED, and other results end with code 2.
 */
class LightStorageWebViewClient extends WebViewClient {
    final LightStorageAuthActivity activity;

    LightStorageWebViewClient(LightStorageAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        if (this.activity.webView != null) {
            // 4 is View.INVISIBLE and 0 is View.VISIBLE, so the spinner stands in for the page
            // until loading finishes.
            this.activity.webView.setVisibility(4);
        }
        if (this.activity.progressBar != null) {
            this.activity.progressBar.setVisibility(0);
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslHandler, SslError sslError) {
        if (sslHandler != null) {
            // Cancelling the handler abandons the load on any certificate error instead of
            // proceeding.
            sslHandler.cancel();
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        // authCompleted is set by LightStorageProgressHandler when progress stalls, so this branch
        // is the load timeout.
        if (this.activity.authCompleted) {
            Logger.logWarning("LightStorageAuthActivity", "WebPage Looading time out");
            this.activity.setResult(2);
            this.activity.finish();
        } else if (!TextUtils.isEmpty(url)
                && !url.startsWith("https://pagescopemobile_redirect")) {
            // Redirect URLs are not displayed here; shouldOverrideUrlLoading handles them.
            if (this.activity.progressBar != null) {
                this.activity.progressBar.setVisibility(4);
            }
            if (this.activity.webView != null) {
                this.activity.webView.setVisibility(0);
                // setContentView makes the WebView itself the screen content, and requestFocus
                // lets keyboard input reach the page's form.
                this.activity.setContentView(this.activity.webView);
                this.activity.webView.requestFocus();
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (!TextUtils.isEmpty(url)
                && url.startsWith("https://pagescopemobile_redirect")) {
            // A fresh AuthToken is made for each redirect, so fields from an earlier attempt are
            // not carried over.
            this.activity.authRequest = new AuthToken();
            this.activity.resultCode
                    = this.activity.authenticator.analyzeAuthRedirect(url, this.activity.authRequest);
            if (this.activity.resultCode == 0) {
                // The state value must match and an approval code must be present; a success code
                // alone does not start the finish task.
                if ("psma_lightstorage_access"
                        .equals(this.activity.authenticator
                                .extractState(url))
                        && this.activity.authRequest.authCode != null) {
                    // LightStorageAuthFinishTask reads the authRequest and resultCode assigned
                    // just above, so both are set before the task is started.
                    this.activity.resultTask
                            = this.activity.new AuthResultTask(
                                    new LightStorageAuthFinishTask(this));
                    if (this.activity.resultTask != null) {
                        this.activity.resultTask.start();
                    }
                    // While the result task runs, the page is replaced by the authenticating
                    // layout and its small progress bar.
                    this.activity.setContentView(R.layout.account_authenticating);
                    this.activity.progressBar
                            = (ProgressBar)this.activity
                                    .findViewById(R.id.progressbar_small);
                    if (this.activity.progressBar != null) {
                        this.activity.progressBar.setVisibility(0);
                    }
                } else {
                    Logger.logError("LightStorageAuthActivity",
                            "LightStorageAccessHelper return error");
                    this.activity.setResult(2);
                    this.activity.finish();
                }
            } else if (this.activity.resultCode == -18) {
                Logger.logDebug("LightStorageAuthActivity",
                        "LightStorageAccessHelper return denied");
                this.activity.setResult(0);
                this.activity.finish();
            } else {
                Logger.logError("LightStorageAuthActivity",
                        "analyzeAuthRedirect() result not SUCCESS : result is "
                                + this.activity.resultCode);
                this.activity.setResult(2);
                this.activity.finish();
            }
        }
        // Every URL, the redirect included, is passed on to the default WebViewClient handling.
        return super.shouldOverrideUrlLoading(webView, url);
    }
}
