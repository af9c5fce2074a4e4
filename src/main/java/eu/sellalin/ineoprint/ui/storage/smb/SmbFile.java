/*
 * Represents one file on an SMB share and runs its upload, download and deletion synchronously on
 * top of the asynchronous SmbCifsClient. Each operation starts a private SmbAsyncWorker that
 * acquires a client from the owning SmbStorage, issues the request with itself as the result
 * callback and stores the returned RequestCanceller. The calling thread polls the worker's
 * complete flag every 100 ms, then releases the connection and rethrows any stored error. The
 * field currentTask links the caller to the running worker, so refresh() can cancel it.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import android.os.Handler;
import android.util.Log;

import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.KMAppApplicationBase;

import java.util.List;

public class SmbFile implements DownloadableFile {

    private SmbStorage session = null;
    private String name = "";
    private String remotePath = null;
    private long size = 0;
    private long updateDate = 0;
    private String mimeType = "";
    private String displayName = null;
    private SmbFolder parent = null;
    private String srcPath = null;
    /**
     * Worker of the operation in progress; startDownload and downloadTo throw while it is
     * non-null, and the workers' callbacks and early exits set it back to null.
     */
    private SmbAsyncWorker currentTask = null;
    /**
     * Set by refresh() and read only by deleteNode, which resets it; the workers' progress
     * callbacks read their own inherited flag of the same name instead.
     */
    private boolean cancelled = false;
    private String identifier = null;

    public SmbFile(SmbStorage session, String name, String remotePath, long size, long updateDate, String mimeType, SmbFolder parent) {
        SimpleLog.debugLog("KMAppSmbFile", "KMAppSmbFile In");
        this.session = session;
        this.name = name;
        this.remotePath = remotePath;
        this.size = size;
        this.updateDate = updateDate;
        this.mimeType = mimeType;
        this.parent = parent;
        SimpleLog.debugLog("KMAppSmbFile", "KMAppSmbFile Out End");
    }

    @Override
    public String getName2() throws KMAppException {
        SimpleLog.debugLog("KMAppSmbFile", "getName In");
        SimpleLog.debugLog("KMAppSmbFile", "getName Out End");
        return name;
    }

    @Override
    public boolean isFolder() throws KMAppException {
        SimpleLog.debugLog("KMAppSmbFile", "isGroup In");
        SimpleLog.debugLog("KMAppSmbFile", "isGroup Out End");
        return false;
    }

    @Override
    public void rename(String name) throws KMAppDataAlreadyExist, KMAppException {
        SimpleLog.debugLog("KMAppSmbFile", "rename In");
        SimpleLog.debugLog("KMAppSmbFile", "rename unsupported");
        SimpleLog.debugLog("KMAppSmbFile", "rename Out End");
    }

    @Override
    public boolean isRemovable() throws KMAppException {
        SimpleLog.debugLog("KMAppSmbFile", "delete In");
        SimpleLog.debugLog("KMAppSmbFile", "delete unsupported");
        SimpleLog.debugLog("KMAppSmbFile", "delete Out End");
        return false;
    }

    @Override
    public String getDescription() throws KMAppNetworkException {
        SimpleLog.debugLog("KMAppSmbFile", "toParam In");
        SimpleLog.debugLog("KMAppSmbFile", "toParam Out End");
        // Returns the remote path, which getDownloadUrl also hands out.
        return remotePath;
    }

    @Override
    public String getParentPath() throws KMAppException {
        // Returns the storage name of the owning session, or null when there is no session;
        // remotePath plays no part.
        SimpleLog.debugLog("KMAppSmbFile", "getStorageName In");
        String storageName = null;
        if (session != null) {
            storageName = session.getStorageName();
        }
        SimpleLog.debugLog("KMAppSmbFile", "getStorageName Out End");
        return storageName;
    }

    @Override
    public long getSize2() throws KMAppException {
        SimpleLog.debugLog("KMAppSmbFile", "getSize In");
        SimpleLog.debugLog("KMAppSmbFile", "getSize Out End");
        return size;
    }

    @Override
    public long getModifiedTime() throws KMAppException {
        SimpleLog.debugLog("KMAppSmbFile", "getUpdateDate In");
        SimpleLog.debugLog("KMAppSmbFile", "getUpdateDate Out End");
        return updateDate;
    }

    /**
     * Returns the MIME type given to the constructor; the path set through setLocalPath is kept
     * separately in srcPath.
     */
    @Override
    public String getLocalPath() {
        SimpleLog.debugLog("KMAppSmbFile", "getMimeType In");
        SimpleLog.debugLog("KMAppSmbFile", "getMimeType Out End");
        return mimeType;
    }

    @Override
    public void setLocalPath(String newPath) throws KMAppException {
        SimpleLog.debugLog("KMAppSmbFile", "setSrcPath In");
        srcPath = newPath;
        SimpleLog.debugLog("KMAppSmbFile", "setSrcPath Out End");
    }

    /**
     * Uploads the local file at srcPath to remotePath under this file's name and blocks until the
     * worker reports completion. It throws at once if another operation is running. A cancel that
     * lands before the worker has a client ends the wait without an error.
     */
    @Override
    public void startDownload(Handler handler) throws KMAppException {
        SimpleLog.debugLog("KMAppSmbFile", "send In");
        if (currentTask != null) {
            Log.e("KMAppSmbFile", "other request is waiting for comlpete");
            throw new KMAppException();
        }
        SyncUploadThread uploadThread = new SyncUploadThread(handler);
        if (uploadThread != null) {
            currentTask = uploadThread;
            uploadThread.start();
            // do not return until sync thread resolved
            while (!uploadThread.isComplete()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    currentTask = null;
                    e.printStackTrace();
                }
            }
            KMAppException error = uploadThread.getError();
            if (session != null) {
                session.releaseCifs();
            }
            if (error != null) {
                throw error;
            }
        }
        SimpleLog.debugLog("KMAppSmbFile", "send Out End");
    }

    /**
     * Worker for startDownload: acquires a client, starts the upload with itself as callback and
     * leaves it to onUploadProgress to end the wait.
     */
    private class SyncUploadThread extends SmbAsyncWorker {

        public SyncUploadThread(Handler handler) {
            super(handler);
        }

        @Override
        public void run() {
            SimpleLog.debugLog("KMAppSmbFile", "SyncUploadThread#run In");

            if (session != null) {
                // refresh() calls session.cancelAcquireCifs() while smbClient is still null; the
                // isCancelled check right after turns such a cancel into completion with no error.
                smbClient = session.acquireCifs();

                if (isCancelled()) {
                    complete = true;
                    session.releaseCifs();
                    currentTask = null;
                    super.finishThread();
                    return;
                }
                // Each failure branch sets error and complete, so the polling caller wakes up and
                // throws.
                if (smbClient != null) {
                    SmbAccountInfo accountInfo = session.getAccountInfo();
                    if (accountInfo != null) {
                        try {
                            // The canceller is kept so cancel() can stop the upload while it runs;
                            // success arrives later through onUploadProgress.
                            canceller = smbClient.upload(accountInfo, remotePath, name, srcPath, 100, handler, this);
                        } catch (KMAppException e) {
                            session.releaseCifs();
                            error = e;
                            complete = true;
                        }
                    } else {
                        session.releaseCifs();
                        error = new KMAppException();
                        currentTask = null;
                        complete = true;
                    }
                } else {
                    error = new KMAppException();
                    currentTask = null;
                    complete = true;
                }
                // When the request has started, complete is still false here and stays so until
                // the callback fires.
                super.finishThread();
            }
            SimpleLog.debugLog("KMAppSmbFile", "SyncUploadThread#run Out End");
        }

        /**
         * Ends the wait when progress reaches 100, an exception arrives or this worker was
         * cancelled, storing that exception (possibly null) as the result; a negative progress
         * also ends it but leaves error untouched. Example: progress 40 with no exception and no
         * cancel changes nothing, while progress 100 sets complete with error null.
         */
        @Override
        public void onUploadProgress(int requestId, int progress, KMAppException exception) {
            SimpleLog.debugLog("KMAppSmbFile", "SyncUploadThread#onUploadProgress In");
            // Here cancelled is the worker's own flag set by cancel(), which shadows the SmbFile
            // field of the same name.
            if (progress >= 100 || exception != null || cancelled) {
                if (currentTask != null) {
                    currentTask = null;
                }
                canceller = null;
                error = exception;
                complete = true;
            } else if (progress < 0) {
                if (currentTask != null) {
                    currentTask = null;
                }
                canceller = null;
                complete = true;
            }
            SimpleLog.debugLog("KMAppSmbFile", "SyncUploadThread#onUploadProgress Out End");
        }

    }

    /**
     * Copies remotePath into localPath on the device, blocking and failing the same way as
     * startDownload.
     */
    @Override
    public void downloadTo(String localPath, Handler handler, boolean overwrite) throws KMAppException {
        SimpleLog.debugLog("KMAppSmbFile", "getFile In");
        if (currentTask != null) {
            Log.e("KMAppSmbFile", "other request is waiting for comlpete");
            throw new KMAppException();
        }
        SyncDownloadThread downloadThread = new SyncDownloadThread(localPath, handler);
        if (downloadThread != null) {
            currentTask = downloadThread;
            downloadThread.start();

            // Same 100 ms polling as in startDownload.
            while (!downloadThread.isComplete()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    currentTask = null;
                    e.printStackTrace();
                }
            }
            if (session != null) {
                session.releaseCifs();
            }

            KMAppException error = downloadThread.getError();
            if (error != null) {
                throw error;
            }
        }
        SimpleLog.debugLog("KMAppSmbFile", "getFile Out End");
    }

    /**
     * Worker for downloadTo, with the target local path fixed at construction.
     */
    private class SyncDownloadThread extends SmbAsyncWorker {

        private String localPath = null;

        public SyncDownloadThread(String path, Handler handler) {
            super(handler);
            localPath = path;
        }

        @Override
        public void run() {
            SimpleLog.debugLog("KMAppSmbFile", "SyncDownloadThread#run In");

            if (session != null) {
                smbClient = session.acquireCifs();

                if (isCancelled()) {
                    complete = true;
                    session.releaseCifs();
                    currentTask = null;
                    super.finishThread();
                    return;
                }

                if (smbClient != null) {
                    String srcPath = remotePath;
                    SmbAccountInfo cAccount = session.getAccountInfo();
                    try {
                        // Progress arrives in onDownloadProgress, which ends the wait by the same
                        // rules as onUploadProgress.
                        canceller = smbClient.download(cAccount, srcPath, localPath, 100, handler, this);
                    } catch (KMAppException e) {
                        session.releaseCifs();
                        error = e;
                        complete = true;
                    }
                } else {
                    error = new KMAppException();
                    currentTask = null;
                    complete = true;
                }
                super.finishThread();
            }
            SimpleLog.debugLog("KMAppSmbFile", "SyncDownloadThread#run Out End");
        }

        @Override
        public void onDownloadProgress(int requestId, int progress, String localFilePath, String remoteFilePath, KMAppException exception) {
            SimpleLog.debugLog("KMAppSmbFile", "SyncDownloadThread#onDownloadProgress In");
            if (progress >= 100 || exception != null || cancelled) {
                if (currentTask != null) {
                    currentTask = null;
                }
                canceller = null;
                error = exception;
                complete = true;
            } else if (progress < 0) {
                if (currentTask != null) {
                    currentTask = null;
                }
                canceller = null;
                complete = true;
            }
            SimpleLog.debugLog("KMAppSmbFile", "SyncDownloadThread#onDownloadProgress Out End");
        }
    }

    /**
     * Returns the display name set through setDisplayName, null until then.
     */
    @Override
    public String getId() {
        SimpleLog.debugLog("KMAppSmbFile", "getDisplayName In");
        SimpleLog.debugLog("KMAppSmbFile", "getDisplayName Out End");
        return displayName;
    }

    public void setDisplayName(String displayName) {
        SimpleLog.debugLog("KMAppSmbFile", "setDisplayName In");
        this.displayName = displayName;
        SimpleLog.debugLog("KMAppSmbFile", "setDisplayName Out End");
    }

    /**
     * Cancels the running operation: marks this file cancelled for deleteNode, tells the current
     * worker to cancel its request and, if that worker has no client yet, cancels the pending
     * acquisition so the worker's cancel check can end it. With no running worker only the flag is
     * set, which makes the next deleteNode throw if the file is still listed.
     */
    @Override
    public void refresh() {
        SimpleLog.debugLog("KMAppSmbFile", "cancelRequest In");

        cancelled = true;
        Logger.logTrace("KMAppSmbFile");
        if (currentTask != null) {
            currentTask.cancel();
            if (currentTask.smbClient == null) {
                session.cancelAcquireCifs();
            }
        }
        Logger.logNote("KMAppSmbFile");

        SimpleLog.debugLog("KMAppSmbFile", "cancelRequest Out End");
    }

    @Override
    public Folder getParentFolder() {
        return parent;
    }

    @Override
    public boolean moveTo(String fullName, String destCategoryId) throws KMAppException {
        return false;
    }

    @Override
    public boolean removeChild(String name) throws KMAppException {
        return false;
    }

    /**
     * Lists the parent folder again and reports whether an item with this file's name is still in
     * it. It returns true when there is no parent or the listing is null, so the caller then
     * treats the file as present.
     */
    private boolean loadChildren(Handler handler) throws KMAppException {
        boolean currentItemExist = true;
        SmbFolder parentFolder = (SmbFolder) getParentFolder();
        if (parentFolder != null) {
            List<DownloadItem> children = parentFolder.listChildren(null, handler);
            if (children != null) {
                currentItemExist = KMAppApplicationBase.getKMApplication().findItemByName(children, name) != null;
            }
        }
        return currentItemExist;
    }

    @Override
    public void deleteNode(Handler handler) throws KMAppException {
        // Deletes the remote file only if the parent's listing still shows it; otherwise it
        // returns without doing anything.
        boolean currentItemExist = loadChildren(handler);

        if (currentItemExist) {
            // A cancel that arrived before the delete started consumes the flag and aborts with an
            // exception.
            if (cancelled) {
                cancelled = false;
                throw new KMAppException();
            }

            // The worker is started and then polled every 100 ms, like the transfers.
            SyncDeleteThread deleteThread = new SyncDeleteThread(handler);
            currentTask = deleteThread;
            deleteThread.start();
            // do not return until sync thread resolved
            while (!deleteThread.isComplete()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    currentTask = null;
                    e.printStackTrace();
                }
            }
            KMAppException error = deleteThread.getError();
            if (session != null) {
                session.releaseCifs();
            }
            if (error != null) {
                throw error;
            }

            // After a cancel during the delete, the parent is listed again: if the file is gone
            // the delete took effect and the call succeeds, otherwise it throws. Example: the
            // cancel comes after the server removed the file, the listing lacks it, and deleteNode
            // returns normally.
            if (cancelled) {
                cancelled = false;
                currentItemExist = loadChildren(handler);
                if (currentItemExist) {
                    throw new KMAppException();
                }
            }
        }
    }

    /**
     * Worker for deleteNode that sends the delete for remotePath and lets onDeleteFinished end the
     * wait.
     */
    private class SyncDeleteThread extends SmbAsyncWorker {

        public SyncDeleteThread(Handler handler) {
            super(handler);
        }

        @Override
        public void run() {
            SimpleLog.debugLog("KMAppSmbFile", "SyncDeleteThread#run In");

            if (session != null) {
                smbClient = session.acquireCifs();

                if (isCancelled()) {
                    complete = true;
                    session.releaseCifs();
                    currentTask = null;
                    super.finishThread();
                    return;
                }

                if (smbClient != null) {
                    SmbAccountInfo cAccount = session.getAccountInfo();
                    if (cAccount != null) {
                        try {
                            String deleteTarget = remotePath;
                            // The canceller lets refresh() stop the delete while it is in flight.
                            canceller = smbClient.delete(cAccount, deleteTarget, false, handler, this);
                        } catch (KMAppException e) {
                            session.releaseCifs();
                            error = e;
                            complete = true;
                        }
                    } else {
                        session.releaseCifs();
                        error = new KMAppException();
                        currentTask = null;
                        complete = true;
                    }
                } else {
                    error = new KMAppException();
                    currentTask = null;
                    complete = true;
                }
                super.finishThread();
            }
            SimpleLog.debugLog("KMAppSmbFile", "SyncUploadThread#run Out End");
        }

        /**
         * Ends the wait in deleteNode(): clears currentTask, stores the result and releases the
         * connection.
         */
        @Override
        public void onDeleteFinished(KMAppException exception) {
            canceller = null;
            error = exception;
            complete = true;
            currentTask = null;
            session.releaseCifs();
        }
    }

    /**
     * Returns the remote path from getDescription, or null if the checked exception it declares is
     * thrown.
     */
    @Override
    public String getDownloadUrl() {
        String downloadUrl = null;
        try {
            downloadUrl = getDescription();
        } catch (KMAppNetworkException e) {
            e.printStackTrace();
        }
        return downloadUrl;
    }

    /**
     * Returns the identifier set through setIdentifier, not the mimeType field, which getLocalPath
     * returns.
     */
    @Override
    public String getMimeType() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
