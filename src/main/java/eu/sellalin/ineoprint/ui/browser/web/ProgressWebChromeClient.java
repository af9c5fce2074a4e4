/*
 * WebChromeClient that forwards each loading progress value, 0 to 100, straight to the activity's
 * progress bar, with no other page handling.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ProgressWebChromeClient extends WebChromeClient 
{
    final WebBrowserActivity activity;
    
    ProgressWebChromeClient(WebBrowserActivity activity) 
    {
        this.activity = activity;        
    }
        
    @Override
    public void onProgressChanged(WebView view, int newProgress)
    {
        activity.progressBar.setProgress(newProgress);
    }
        
}
