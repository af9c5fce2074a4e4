/*
 * Base thread for one SMB request that reports back through SmbCifsClient.SmbResultCallback.
 * Subclasses override run() to acquire a client and start a request, and they override only the
 * callback they need; the others stay no-ops here. The protected fields are shared by the worker
 * thread, the callback and the thread polling isComplete(): complete ends the wait, error carries
 * the result, and canceller holds the handle of the running request.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import android.os.Handler;

import eu.sellalin.ineoprint.ui.common.PSMThread;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

import java.util.ArrayList;

public class SmbAsyncWorker extends PSMThread implements SmbCifsClient.SmbResultCallback {

    protected boolean complete = false;
    protected boolean cancelled = false;
    /**
     * Passed by the subclasses in SmbFile to each client request they start.
     */
    protected Handler handler = null;
    protected SmbCifsClient smbClient = null;
    protected KMAppException error = null;
    protected RequestCanceller canceller = null;


    public SmbAsyncWorker(Handler newHandler) {
        handler = newHandler;
    }

    /**
     * Stops the running request through its canceller when one is already stored, then sets
     * cancelled, which the workers in SmbFile check after acquiring a client and in their progress
     * callbacks.
     */
    public void cancel() {
        SimpleLog.debugLog("SmbAsyncWorker", "SmbAsyncWorker#cancel In");
        if (canceller != null) {
            canceller.cancel();
        }
        cancelled = true;
        SimpleLog.debugLog("SmbAsyncWorker", "SmbAsyncWorker#cancel Out End");
    }

    /**
     * Does no work here; subclasses replace it with the real request.
     */
    @Override
    public void run() {
        SimpleLog.debugLog("SmbAsyncWorker", "SmbAsyncWorker#run In");
        super.finishThread();
        SimpleLog.debugLog("SmbAsyncWorker", "SmbAsyncWorker#run Out End");
    }

    protected boolean isComplete() {
        SimpleLog.debugLog("SmbAsyncWorker", "SmbAsyncWorker#isComplete In");
        SimpleLog.debugLog("SmbAsyncWorker", "SmbAsyncWorker#isComplete Out End");
        return complete;
    }

    protected boolean isCancelled() {
        SimpleLog.debugLog("SmbAsyncWorker", "SmbAsyncWorker#isComplete In");
        SimpleLog.debugLog("SmbAsyncWorker", "SmbAsyncWorker#isComplete Out End");
        return cancelled;
    }

    public KMAppException getError() {
        SimpleLog.debugLog("SmbAsyncWorker", "SmbAsyncWorker#isComplete In");
        SimpleLog.debugLog("SmbAsyncWorker", "SmbAsyncWorker#isComplete Out End");
        return error;
    }

    @Override
    public void onDeleteFinished(KMAppException e) {
        // do nothings
    }

    @Override
    public void onDownloadProgress(int requestId, int progress, String localFilePath, String remoteFilePath, KMAppException error) {
        // do nothing
    }

    @Override
    public void onFileInfo(SmbFileInfo fileInfo, KMAppException error) {
        // do nothing
    }

    @Override
    public void onFolderList(ArrayList<SmbFileInfo> fileList, KMAppException error) {
        // do nothing
    }

    @Override
    public void onUploadProgress(int requestId, int progress, KMAppException exception) {
        // do nothings
    }

    @Override
    public void onCreateFolderFinished(KMAppException exception) {
        // do nothings
    }

    @Override
    public void onSearchResult(ArrayList<SmbFileInfo> fileList, KMAppException error) {
        // do nothing
    }
}
