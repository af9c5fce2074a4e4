/*
 * Click handler that cancels the download registered at its position's slot and, only when such a
 * task exists, clears the activity's uploading flag.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.view.View;

class DownloadCancelResetListener implements View.OnClickListener
{
    final WebBrowserActivity activity;
    final int position;
    
    private int currentId;
    
    DownloadCancelResetListener(WebBrowserActivity activity, int position)
    {
        this.activity = activity;
        this.position = position;
        
        this.currentId = position;
    }
    
    @Override
    public void onClick(View v)
    {
        FileDownloadTask downloadTask = DownloadRegistry.getHandler(currentId);
        if (downloadTask != null) 
        {
            downloadTask.cancel(true);
            // The flag stays unchanged when the slot is empty, so it is reset only for a download
            // on which cancel was requested.
            activity.uploading = false;
        }
    }    
}
