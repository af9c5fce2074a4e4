/*
 * WebViewClient for the print path: each finished page load starts a ViewRenderTask, which reaches
 * the PrintCallback through this client.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class ViewWebViewClient extends WebViewClient {

    final MailBodyActivity.PrintCallback owner;

    ViewWebViewClient(MailBodyActivity.PrintCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // 読み込み完了後に描画タスクを起動
        new ViewRenderTask(this).activate();
    }
}
