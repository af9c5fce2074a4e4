/*
 * Carries the SMB service's answers back to SmbCifsClient. Each method records success or failure
 * in the fields of currentRequest, then posts the matching task to the callback handler. Listing
 * and search answers can arrive in batches that are gathered before a single task is posted, while
 * file info, delete, create-folder and unbind answers post on every call. Download and upload
 * progress share the static busy flag, which thins out reports while one is pending. All state
 * sits in SmbCifsClient statics, so it holds one request's results at a time.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import android.os.RemoteException;

import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores each result in SmbCifsClient.currentRequest, then posts a task to callbackHandler so the
 * follow-up runs on that handler's thread. A caller going through the Proxy blocks until each
 * method here returns.
 */
final class SmbCifsServiceCallback extends IKMAppSmbCifsCallBack.Stub {
    SmbCifsServiceCallback() {
    }

    /**
     * A null errorMessage means success whatever errorCode holds; list is read only on success, so
     * a null list that comes with an error message is never touched.
     */
    public void onFolderInfo(List<SmbFileInfo> list, int errorCode, String errorMessage, boolean finished, boolean interrupted)throws RemoteException {
        SimpleLog.debugLog("KMAppSmbCifs", "getFolderInfoCallBack In");
        if (errorMessage == null) {
            SimpleLog.debugLog("KMAppSmbCifs", "list.size() = " + list.size());
            // error is reset on every successful batch, so an earlier error is dropped once a
            // later batch succeeds: an error followed by a finished batch of 2 entries posts those
            // 2 entries and no error.
            SmbCifsClient.currentRequest.error = null;
            if (SmbCifsClient.currentRequest.fileList == null) {
                SmbCifsClient.currentRequest.fileList = new ArrayList();
            }
            // Results can arrive in several batches; each is appended, and a task is posted only
            // once finished or interrupted is set. For example, batches of 3 and 2 entries, the
            // second marked finished, give one post carrying 5 entries.
            SmbCifsClient.currentRequest.fileList.addAll(list);
        } else {
            SimpleLog.debugLog("KMAppSmbCifs", "errMsg " + errorMessage);
            KMAppException exception = SmbCifsClient.createException(errorCode, errorMessage);
            SmbCifsClient.currentRequest.error = exception;
            // An error discards the entries gathered so far, and a later successful batch starts a
            // new list.
            SmbCifsClient.currentRequest.fileList = null;
        }
        if (finished || interrupted) {
            // The task is given only this callback; the entries stay in currentRequest.fileList.
            SmbCifsClient.callbackHandler.post(new FolderInfoCallbackTask(this));
        }
        SimpleLog.debugLog("KMAppSmbCifs", "getFolderInfoCallBack Out End");
    }
    public void onFileInfo(List<SmbFileInfo> list, int errorCode, String errorMessage)throws RemoteException {
        // Unlike listings, a file-info reply posts its task on every call, whether or not it
        // succeeded.
        SimpleLog.debugLog("KMAppSmbCifs", "getFileInfoCallBack In");
        if (errorMessage == null) {
            if (SmbCifsClient.listener != null) {
                // Only a reply with exactly one entry yields a fileInfo; zero or several entries
                // store null. With no listener nothing is stored, but the task is still posted.
                SmbFileInfo smbFileInfo = list.size() == 1 ? list.get(0) : null;
                SmbCifsClient.currentRequest.error = null;
                SmbCifsClient.currentRequest.fileInfo = smbFileInfo;
            }
        } else {
            SimpleLog.debugLog("KMAppSmbCifs", "errMsg " + errorMessage);
            SmbCifsClient.currentRequest.error = SmbCifsClient.createException(errorCode, errorMessage);
            SmbCifsClient.currentRequest.fileInfo = null;
        }
        SmbCifsClient.callbackHandler.post(new FileInfoCallbackTask(this));
        SimpleLog.debugLog("KMAppSmbCifs", "getFileInfoCallBack Out End");
    }
    public void onDownload(int progress, int total, String sourcePath, String destPath, boolean finished, int errorCode, String errorMessage) throws RemoteException{
        SimpleLog.debugLog("KMAppSmbCifs", "downloadCallBack In");
        // While busy is set, further progress reports are dropped rather than queued. From here,
        // at most one such task is posted until busy is cleared elsewhere, except that a final
        // report (cancelled, failed, or at 100) is always posted.
        if (!SmbCifsClient.busy || finished || errorMessage != null || total == 100) {
            // busy is the same static flag that onUpload uses, so a pending download report also
            // holds back upload progress reports, and the other way round.
            SmbCifsClient.busy = true;
            SmbCifsClient.callbackHandler.post(new DownloadCallbackTask(this, errorMessage, progress, total, finished, destPath, sourcePath, errorCode));
        }
        SimpleLog.debugLog("KMAppSmbCifs", "downloadCallBack Out End");
    }
    public void onUpload(int progress, int total, boolean finished, int errorCode, String errorMessage) throws RemoteException{
        SimpleLog.debugLog("KMAppSmbCifs", "uploadCallBack In");
        // Same throttle as onDownload; the upload task receives the counts, flags and error, but
        // no paths.
        if (!SmbCifsClient.busy || finished || errorMessage != null || total == 100) {
            SmbCifsClient.busy = true;
            SmbCifsClient.callbackHandler.post(new UploadCallbackTask(this, errorMessage, progress, total, finished, errorCode));
        }
        SimpleLog.debugLog("KMAppSmbCifs", "uploadCallBack Out End");
    }
    public void onSearch(List<SmbFileInfo> list, int errorCode, String errorMessage, boolean finished, boolean interrupted)throws RemoteException {
        SimpleLog.debugLog("KMAppSmbCifs", "searchCallBack In");
        if (errorMessage == null) {
            SmbCifsClient.currentRequest.error = null;
            if (SmbCifsClient.currentRequest.searchResults == null) {
                SmbCifsClient.currentRequest.searchResults = new ArrayList();
            }
            // Search batches accumulate in searchResults the same way listing batches do in
            // fileList.
            SmbCifsClient.currentRequest.searchResults.addAll(list);
        } else {
            SmbCifsClient.currentRequest.error = SmbCifsClient.createException(errorCode, errorMessage);
            // If finished is not set, nothing is posted and the error stays stored until the next
            // successful batch replaces it with null.
            SmbCifsClient.currentRequest.searchResults = null;
        }
        // Unlike onFolderInfo, interrupted alone does not post; only finished does.
        if (finished) {
            SmbCifsClient.callbackHandler.post(new SearchCallBack(this));
        }
        SimpleLog.debugLog("KMAppSmbCifs", "searchCallBack Out End");
    }
    /**
     * A delete reply carries no data, only success or an error, and its task is posted every time.
     */
    public void onDelete(int errorCode, String errorMessage)throws RemoteException {
        SimpleLog.debugLog("KMAppSmbCifs", "deleteCallBack In");
        if (errorMessage == null) {
            SmbCifsClient.currentRequest.error = null;
        } else {
            SimpleLog.debugLog("KMAppSmbCifs", "errMsg " + errorMessage);
            SmbCifsClient.currentRequest.error = SmbCifsClient.createException(errorCode, errorMessage);
        }
        SmbCifsClient.callbackHandler.post(new DeleteCallBack(this));
        SimpleLog.debugLog("KMAppSmbCifs", "deleteCallBack Out End");
    }
    public void onUnbind(int status)throws RemoteException {
        SimpleLog.debugLog("KMAppSmbCifs", "unbindCallBack In");
        // Cleared before the task is posted, so when UnbindCallBack runs, smbService is already
        // null unless something has set it again.
        SmbCifsClient.smbService = null;
        SmbCifsClient.callbackHandler.post(new UnbindCallBack(this, status));
        SimpleLog.debugLog("KMAppSmbCifs", "unbindCallBack Out End");
    }

    /**
     * Same shape as onDelete: the error is cleared on success, set from createException otherwise,
     * and a task is posted every time.
     */
    public void onCreateFolder(int errorCode, String errorMessage)throws RemoteException {
        SimpleLog.debugLog("KMAppSmbCifs", "createFolderCallBack In");
        if (errorMessage == null) {
            SmbCifsClient.currentRequest.error = null;
        } else {
            SimpleLog.debugLog("KMAppSmbCifs", "errMsg " + errorMessage);
            SmbCifsClient.currentRequest.error = SmbCifsClient.createException(errorCode, errorMessage);
        }
        SmbCifsClient.callbackHandler.post(new CreateFolderCallBack(this));
        SimpleLog.debugLog("KMAppSmbCifs", "createFolderCallBack Out End");
    }
}
