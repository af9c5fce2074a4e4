/*
 * Click handler that cancels the download task registered in DownloadRegistry at the slot given by
 * its position.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.view.View;

class DownloadCancelListener implements View.OnClickListener
{
    final WebBrowserActivity activity;
    final int position;
    
    private int currentId;
    
    DownloadCancelListener(WebBrowserActivity activity, int position)
    {
        this.activity = activity;
        this.position = position;
        
        this.currentId = position;
    }
    
    @Override
    public void onClick(View v)
    {
        // currentId starts equal to position. An empty or out-of-range slot returns null, so the
        // click then does nothing.
        FileDownloadTask downloadTask = DownloadRegistry.getHandler(currentId);
        if (downloadTask != null) downloadTask.cancel(true);
    }    

}
