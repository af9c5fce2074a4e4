/*
 * WebViewClient for the help screen: pages load inside its WebView, and focus moves to the WebView
 * after each page finishes loading.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the help pages inside the help screen and gives the page the focus once it has loaded.
 */
class HelpPageFinishedClient extends WebViewClient {
    /**
     * Kept for the help screen; neither method here reads it.
     */
    final HelpActivity activity;

    HelpPageFinishedClient(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after every page load, including links followed inside the help pages.
        view.requestFocus();
    }
}
