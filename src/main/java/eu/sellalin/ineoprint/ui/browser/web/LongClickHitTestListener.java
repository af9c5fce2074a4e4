/*
 * Long-press handler for the WebView that offers to save whatever was pressed. It reads the
 * hit-test result, stores its type, its target and save mode 1 on the activity, and opens the
 * register dialog with a guessed file name and the default directory.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.view.View;
import android.webkit.WebView;

import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;

class LongClickHitTestListener implements View.OnLongClickListener
{
    final WebBrowserActivity activity;
    
    LongClickHitTestListener(WebBrowserActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public boolean onLongClick(View v)
    {
        WebView webView = (WebView) v;
        WebView.HitTestResult result = webView.getHitTestResult();
        int type = result.getType();

        // Any hit carrying an extra is forced to SRC_ANCHOR_TYPE, so it always reaches the save
        // branch; for example, a plain IMAGE_TYPE press is stored as SRC_ANCHOR_TYPE.
        if (result.getExtra() != null)
        {
            type = WebView.HitTestResult.SRC_ANCHOR_TYPE;
        }

        switch (type) 
        {
            case WebView.HitTestResult.ANCHOR_TYPE:
            case WebView.HitTestResult.IMAGE_TYPE:
            case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE: {

                activity.saveType = type;
                activity.savePath = result.getExtra();
                activity.saveMode = 1;

                String directoryPath = LauncherSettingPrefs.getScanRegisterDefaultDirectory(activity);
                ScanFileUtils.decodeType(directoryPath);
                String label = activity.guessFileName(activity.savePath);           
                activity.showRegisterFileDialog(label,directoryPath);
            }
                // Returning true consumes the long press; other types fall through to false, so
                // the WebView's default handling runs.
                return true;
        }
        
        return false;
    }

}
