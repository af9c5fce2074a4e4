/*
 * A WebViewClient that overrides nothing, so the view keeps the default client behaviour; it only
 * holds the activity reference.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.webkit.WebViewClient;

class EmptyWebViewClient extends WebViewClient
{
    final WebBrowserActivity activity;
    
    EmptyWebViewClient(WebBrowserActivity activity)
    {
        this.activity = activity;        
    }
    
}
