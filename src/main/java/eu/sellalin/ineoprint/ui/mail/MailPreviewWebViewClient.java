/*
 * WebView client for a print task that, on every finished page load, starts a new preview picture
 * task to capture and render the page.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MailPreviewWebViewClient extends WebViewClient {
    final MailListAndBodyActivity.PrintTask owner;

    MailPreviewWebViewClient(MailListAndBodyActivity.PrintTask owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        new MailPreviewPictureTask(this).activate();
    }
}
