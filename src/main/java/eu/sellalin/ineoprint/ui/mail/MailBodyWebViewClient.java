/*
 * WebView client for an integration print task that keeps the requested url and, each time a page
 * finishes loading, starts a new picture task to capture and render it.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class MailBodyWebViewClient extends WebViewClient {
    final MailListAndBodyActivity.IntegrationPrintTask owner;
    final String url;

    MailBodyWebViewClient(MailListAndBodyActivity.IntegrationPrintTask owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        new MailBodyPictureTask(this).activate();
    }
}
