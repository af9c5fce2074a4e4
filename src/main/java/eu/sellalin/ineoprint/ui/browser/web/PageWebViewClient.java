/*
 * WebViewClient for the browser page that keeps the activity in step with navigation.
 * onLoadResource sets the paused flag from whether the last resource URL was https, and
 * onPageStarted clears it and hides the secure icon. onPageFinished shows the icon if an https
 * resource loaded since then, logs the page to history and stores it as the latest page.
 * shouldOverrideUrlLoading sends some URLs to other apps and loads all others in the same view.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.browser.bookmark.HistoryDatabase;
import eu.sellalin.ineoprint.ui.common.AppPreferences;

import java.util.Calendar;

class PageWebViewClient extends WebViewClient
{
    final WebBrowserActivity activity;
    
    PageWebViewClient(WebBrowserActivity activity) 
    {
        this.activity = activity;        
    }
    
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
    {
        // Defers to the default handling only; no error UI is shown here.
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onLoadResource(WebView view, String url)
    {
        super.onLoadResource(view, url);
        
        // Each resource overwrites the flag, so it reflects the last one loaded; null or empty
        // URLs leave it unchanged.
        if (url != null && url.length() > 0)
        {
            if (URLUtil.isHttpsUrl(url))
            {
                activity.paused = true;
            }
            else
            {
                activity.paused = false;
            }
        }         
    }
       
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        // default handling cancels the load
        super.onReceivedSslError(view, handler, error);
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) 
    {
        super.onPageStarted(view, url, favicon);     
        
          // Every started URL, including about:blank, is also loaded into captureWebView.
          activity.captureWebView.loadUrl(url);
          
        if (!url.equalsIgnoreCase("about:blank"))
        {
            // The text is set only on change, so the address bar is not rewritten for the same
            // URL.
            if (!url.equals(activity.currentUrl))
            {
                activity.currentUrl = url;                
                activity.urlEdit.setText(activity.currentUrl);
            }
            
            activity.setLoading(true);
            
            activity.secureIcon.setVisibility(View.GONE);

            // Resetting here means onPageFinished shows the secure icon only if an https resource
            // loads after this point.
            if (activity.paused)
            {
                activity.paused = false;
            }
        }
     }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        activity.setLoading(false); 
        
        // A null title skips the history row, the secure icon and the latest-page update together.
        if (view.getTitle() != null)
        {
            String date = Util.formatDate(Calendar.getInstance().getTime(),"yyyy-MM-dd");
            String title = view.getTitle();        
            String pageUrl = view.getUrl();
            // Single quotes are doubled, the standard SQL escape, so a title like It's becomes
            // It''s inside the literal.
            String query = String.format("INSERT OR REPLACE INTO history(date, title, url) VALUES ( '%s', '%s', '%s');", date,
                    title != null ? title.replace("'", "''") : "", pageUrl != null ? pageUrl.replace("'", "''") : null);
     
            HistoryDatabase manager = new HistoryDatabase(activity.context);
            manager.executeSql(query);
           
            if(activity.paused)
            {
                activity.secureIcon.setVisibility(View.VISIBLE);
            }

            String uri = view.getUrl();
            // The latest page is left alone when the finished URL equals the path currently being
            // saved.
            boolean notSaveNow = TextUtils.isEmpty(activity.savePath) || !activity.savePath.equals(uri);
            
            if (notSaveNow) 
            {
                activity.homePageProvider.saveString(activity.context, AppPreferences.webLatestPage, uri);
            }               
        }        
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // URLs with this fixed prefix are handed to the system as a browsable VIEW intent and
        // never loaded here.
        if( url.startsWith("db-DROPBOX_APP_KEY") ) 
        {
            Uri uri = Uri.parse(url);
            
            Intent intent = new Intent();
            intent.setData(uri);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            
            activity.activity.startActivity(intent);
        }
        else
        {
            if(url != null && url.startsWith("market://"))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                                           Uri.parse(url));
                try
                {
                    view.getContext().startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    // no installed app can open this link
                }
                return true;
            }
            
            // Everything else loads in this same view, except about:blank, which is skipped.
            if (!url.equalsIgnoreCase("about:blank")) view.loadUrl(url);
        }
        // Returning true tells the WebView the URL is handled, so it never navigates on its own.
        return true;
    }      
}
