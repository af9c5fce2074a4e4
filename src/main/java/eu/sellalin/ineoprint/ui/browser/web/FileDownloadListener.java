/*
 * WebView download listener that turns a download request into a prompt to register the file. It
 * stores the URL and save mode on the activity and opens the register dialog with a guessed name
 * and the default scan register directory. Two guards drop repeated callbacks.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.webkit.DownloadListener;
import android.webkit.WebView;

import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

class FileDownloadListener implements DownloadListener
{
    final WebBrowserActivity activity;
    
    FileDownloadListener(WebBrowserActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) 
    {
        // Skip when a save dialog for this URL is already pending.
        
        if (activity.wasPaused && activity.savePath != null)
        {
            // Consumes one callback after a pause while a save path is pending, and clears the
            // flag so the next callback proceeds.
            activity.wasPaused = false;
            return;
        }
        else if (activity.registerFileFragment != null && activity.savePath != null)
        {
            if (activity.savePath.equals(url))
            {
                if (activity.waitingSaveDialog)
                {
                    return;
                }
            }
        }
        
        {
            activity.wasPaused = false;
            // UNKNOWN_TYPE marks this path apart from a long-press save, which stores the hit-test
            // type instead.
            activity.saveType = WebView.HitTestResult.UNKNOWN_TYPE;
            activity.savePath = url;
            activity.saveMode = 1;

            String directoryPath = LauncherSettingPrefs.getScanRegisterDefaultDirectory(activity);
            String label = activity.guessFileName(activity.savePath);
            
            activity.showRegisterFileDialog(label,directoryPath);
        }
    }    
}
