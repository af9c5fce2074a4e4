/*
 * Background task that captures the current page to a PDF file in the documents temp folder, then
 * hands it to the app chosen for a pending intent. createPdf picks a capture method from the
 * activity's printChoice. handleResult stops the capture and dismisses the print dialog, then
 * either starts the pending intent with the file or shows an error and clears the busy state.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.net.Uri;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.log.Logger;

import java.io.File;
import java.util.ArrayList;

class PdfExportTask extends PSMAsyncTask
{
    final WebBrowserActivity.PrintTaskHandler request;
    
    /**
     * Path without the .pdf suffix, built in createPdf and reused by handleResult.
     */
    String filePathBase_;
    /**
     * Stays -1 unless capturePagesAuto runs; 0 means success and -2 selects the page-over message.
     */
    int resultCode_;
    
    PdfExportTask(WebBrowserActivity.PrintTaskHandler request)
    {
        super();
        this.request = request;
        
        filePathBase_ = null;
        resultCode_ = -1;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return createPdf((Integer[]) params);
    }

    @Override
    protected void onPostExecute(Object result)
    {
        handleResult((Boolean)result);
    }
        
    protected Boolean createPdf(Integer... integers) 
    {    
        boolean result = false;
        
        filePathBase_ = StorageFolders.getInstance().getMydocTempFolder();
        filePathBase_ += File.separator + request.activity.buildCaptureName(request.activity.webView.getTitle());

        if (request.activity.printChoice == 0 || request.activity.printChoice == 1)
        {
            // Choice 1 passes true for dbLocal and choice 0 passes false; both succeed only when
            // the returned code is 0.
            boolean dbLocal = (request.activity.printChoice == 1);
            resultCode_ = request.activity.capturePagesAuto(filePathBase_ + ".pdf", request.activity.downloadCallback, dbLocal);
            result = (resultCode_ == 0);
        }
        else if (request.activity.printChoice == 2)
        {
            result = request.activity.capturePng(filePathBase_ + ".pdf", request.activity.downloadCallback);
        }
        
        // Any printChoice other than 0, 1 or 2 returns false without capturing.
        return result;
    }
    
    protected void handleResult(Boolean result)
    {
        super.onPostExecute(result);
         
        request.activity.stopCapture();
        request.activity.printTaskHandler.dismissPrintDialog();
        
        if (result && request.pendingIntent != null)
        {
            Logger.logDebug("WebBrowserActivity", "start IntentApp -- " + filePathBase_ + ".pdf");
           
            Uri uri = Util.toFileUri(filePathBase_ + ".pdf");
            ArrayList<Uri> list = new ArrayList<Uri>();
            list.add(uri);

            // The file goes as a one-element Uri list under the content extra, started with
            // request code 100.
            request.pendingIntent.putParcelableArrayListExtra("content", list);
            request.activity.startActivityForResult(request.pendingIntent, 100);
            // Cleared so the same intent is not started twice.
            request.pendingIntent = null;
        }
        else
        {
            // -2 can come only from capturePagesAuto; for printChoice 2 the code stays -1, so the
            // generic failure message is shown.
            if (resultCode_ == -2)
            {
                new ErrorDialogHelper().showErrorDialog(request.activity.context, WebBrowserActivity.buildPageOverMessage(request.activity.context), null);
            }
            else
            {
                new ErrorDialogHelper().showErrorDialogById(request.activity.context, R.string.common_err_intent_app_failed, null);
            }

            request.activity.setBusy(false);
        }        
    }

}
