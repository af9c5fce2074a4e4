/*
 * WebViewClient bound to one IntegrationCallback and URL. Every finished page load starts a new
 * PictureRenderTask, which reads both values through this client.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * ページ読み込み完了時に描画タスクを起動する WebViewClient。
 */
class PictureWebViewClient extends WebViewClient {
    final MailBodyActivity.IntegrationCallback owner;
    final String url;

    PictureWebViewClient(MailBodyActivity.IntegrationCallback owner, String url) {
        super();
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // 描画タスクを起動
        new PictureRenderTask(this).activate();
    }
}
