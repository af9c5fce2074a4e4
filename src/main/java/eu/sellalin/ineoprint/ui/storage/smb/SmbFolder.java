/*
 * Represents one folder on an SMB share and runs the network work for it: listing, keyword search,
 * creating a folder, deleting a folder, and recursive upload of a local folder tree. Each network
 * request runs on an inner worker thread derived from SmbAsyncWorker. The worker is stored in the
 * shared task field, and the caller blocks, polling every 100 ms until the worker reports
 * completion; it then reads the results or the error. The workers take a client from storage with
 * acquireCifs and give it back with releaseCifs. send, listChildren and searchChildren refuse to
 * start while task is set. refresh cancels the running worker, and deleteNode reads the cancelled
 * flag it leaves behind.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import android.os.Handler;
import android.util.Log;
import android.webkit.MimeTypeMap;

import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppFolderUploadException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.FileNode;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.ItemVisitor;
import eu.sellalin.ineoprint.ui.storage.KMAppApplicationBase;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.StorageMarker;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Items built by listing have a share-relative path with a trailing slash, such as share/docs/.
 * Items built by getSubFolder or the one-argument constructor have no path.
 */
public class SmbFolder implements Folder {

    /**
     * Shared storage that lends the SMB client to the workers and holds the account info. When it
     * is null, the workers' run methods do nothing.
     */
    private SmbStorage storage = null;
    /**
     * Compared with the parent's listing by existsInParent, so it must match the name the server
     * reports.
     */
    private String name = "";
    /**
     * Path passed to every client call (getFolderInfo, search, createFolder, delete) and used as
     * the base by getChild and createSubFolder.
     */
    private String path = null;
    private SmbFolder parent = null;
    private long lastModified = 0;

    private String displayName = null;

    /**
     * The one in-flight worker. While it is non-null, new list, search and send calls throw. It is
     * cleared by the worker callbacks, by a cancelled run, by refresh, and when the polling wait
     * is interrupted.
     */
    private SmbAsyncWorker task = null;

    /**
     * Only set through setHandler; send hands it to the UploadThread.
     */
    private Handler handler = null;

    /**
     * Path without its trailing slash, set by listing and search and returned by getMimeType.
     */
    private String trimmedPath = null;

    /**
     * Set by refresh and read and reset only by deleteNode.
     */
    private boolean cancelled = false;


    /**
     * Used by the listing and search callbacks to build folders for server entries, with the
     * server's update date as lastModified.
     */
    public SmbFolder(SmbStorage storage, String path, String name, long lastModified, SmbFolder parent) {
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "KMAppSmbFolder In");
        this.storage = storage;
        this.path = path;
        this.name = name;
        this.parent = parent;
        this.lastModified = lastModified;
        SimpleLog.debugLog(TAG, "KMAppSmbFolder Out End");
    }

    /**
     * Leaves path and parent null and name empty, so the caller must set them before any network
     * call.
     */
    public SmbFolder(SmbStorage storage) {
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "KMAppSmbFolder In");
        this.storage = storage;
        SimpleLog.debugLog(TAG, "KMAppSmbFolder Out End");
    }

    @Override
    public String getName2() throws KMAppException {
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "getName In");
        SimpleLog.debugLog(TAG, "getName Out End");
        return name;
    }

    @Override
    public String getDescription() throws KMAppNetworkException {
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "toParam In");
        SimpleLog.debugLog(TAG, "toParam Out End");
        return path;
    }

    @Override
    public long getSize2() throws KMAppException {

        // A folder reports no size.
        return 0;
    }

    @Override
    public long getModifiedTime() throws KMAppException {
        // This is the server's update date for folders built from a listing, and 0 for folders
        // created locally.
        return lastModified;
    }

    @Override
    public boolean isFolder() throws KMAppException {
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "isGroup In");
        SimpleLog.debugLog(TAG, "isGroup Out End");
        return true;
    }

    @Override
    public boolean isRemovable() throws KMAppException {
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "delete In");
        SimpleLog.debugLog(TAG, "delete unsupported");
        SimpleLog.debugLog(TAG, "delete Out End");
        return false;
    }

    @Override
    public String getParentPath() throws KMAppException {
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "getStorageName In");
        String storageName = null;
        if (storage != null) {
            storageName = storage.getStorageName();
        }
        SimpleLog.debugLog(TAG, "getStorageName Out End");
        return storageName;
    }

    @Override
    public Folder openParent() throws KMAppException {
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "getParent In");
        SimpleLog.debugLog(TAG, "getParent Out End");
        return parent;
    }

    @Override
    public DownloadItem getChild(String name) throws KMAppException {
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "createNewData In");
        String filePath = path;
        String mimeType = ResourceUtil.getMimetypeFromFileName(name);
        if (mimeType == null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf(".") + 1));
        }
        long lastModified = 0;
        SmbFile smbFile = new SmbFile(storage, name, filePath, 0, lastModified, mimeType, this);
        smbFile.setDisplayName(name);
        // The identifier is the path up to its last slash: share/docs/ gives share/docs. A null
        // path, or one with no slash, keeps the root marker.
        String identifier = "/";
        if (filePath != null && filePath.contains("/")) {
            identifier = filePath.substring(0, filePath.lastIndexOf("/"));
        }

        smbFile.setIdentifier(identifier);
        SimpleLog.debugLog(TAG, "createNewData Out End");
        return smbFile;
    }

    @Override
    public boolean removeChild(String name) throws KMAppException {
        return false;
    }

    @Override
    public Folder getSubFolder(String name) throws KMAppException {
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "createNewGroup In");
        SmbFolder folder = new SmbFolder(storage);
        folder.setName(name);
        folder.setParent(this);
        SimpleLog.debugLog(TAG, "createNewGroup Out End");
        return folder;
    }

    /**
     * Builds the object for a new subfolder. Nothing exists on the server until send
     * is called on the result. For base share/docs and name new the path becomes share/docs/new/,
     * and an empty base gives new/.
     */
    public Folder createSubFolder(Handler handler, String name) {
        final String TAG = "KMAppSmbFolder";
        SmbFolder folder = new SmbFolder(storage);
        folder.setName(name);
        folder.setHandler(handler);
        String basePath = path;
        // make sure the base path ends with a separator before appending the new name
        if (basePath != null && basePath.length() > 0 && !"/".equals(basePath.substring(basePath.length() - 1))) {
            basePath = basePath + "/";
        }
        folder.setPath(basePath + name + "/");
        folder.setParent(this);
        SimpleLog.debugLog(TAG, "createNewGroup Out End");
        return folder;
    }

    @Override
    public void rename(String newName) throws KMAppException, KMAppDataAlreadyExist {
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "rename In");
        SimpleLog.debugLog(TAG, "rename unsupported");
        SimpleLog.debugLog(TAG, "rename Out End");
    }

    @Override
    public boolean moveTo(String targetPath, String dstPath) throws KMAppException {
        return false;
    }

    @Override
    public void clearCache() throws KMAppException {
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "send In");
        SimpleLog.debugLog(TAG, "send Out End");
    }

    @Override
    public void send(ItemVisitor to) throws KMAppException {
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "send In");
        // Only one request per folder object may run at a time.
        if (task != null) {
            Log.e(TAG, "other request is waiting for comlpete");
            throw new KMAppException();
        }
        UploadThread thread = new UploadThread(handler);

        task = thread;

        // execute
        task.start();

        // wait for the worker to finish
        while (true) {
            // The worker sets its completion flag from its callback or on an early exit. Until
            // then the caller sleeps in 100 ms steps.
            if (thread.isComplete()) {
                break;
            }

            try {
                Thread.sleep(100);

            } catch (InterruptedException e) {
                // An interrupt drops task but does not leave the loop. The caller keeps waiting
                // until the worker completes.
                task = null;
                e.printStackTrace();
            }
        }

        // The client is released here after the wait whatever the outcome, before any stored error
        // is rethrown.
        KMAppException ex = thread.getError();
        if (storage != null) {
            storage.releaseCifs();
        }

        if (ex != null) {
            throw ex;
        }

        // success
        SimpleLog.debugLog(TAG, "send Out End");
    }

    /**
     * A null name is ignored and the previous name, empty by default, is kept.
     */
    public void setName(String name) {
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "setTitle In");
        if (name != null) {
            this.name = name;
        } else {
            SimpleLog.debugLog(TAG, "setTitle title is null");
        }
        SimpleLog.debugLog(TAG, "setTitle Out End");
    }

    private void setParent(SmbFolder parent) {
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "setParent In");
        this.parent = parent;
        SimpleLog.debugLog(TAG, "setParent Out End");
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public List<DownloadItem> listChildren(StorageMarker marker, Handler messenger) throws KMAppException {
        List<DownloadItem> resultList = null;
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "getList In");
        if (task != null) {
            Log.e(TAG, "other request is waiting for comlete");
            throw new KMAppException();
        }
        ListThread thread = new ListThread(messenger);

        if (thread != null) {
            task = thread;

            // start
            task.start();

            while (true) {
                if (thread != null) {
                    if (thread.isComplete()) {
                        break;
                    }
                }

                try {
                    Thread.sleep(100);

                } catch (InterruptedException e) {
                    task = null;
                    e.printStackTrace();
                }
            }

            if (thread != null) {
                // Null unless onFolderList ran with no error.
                resultList = thread.getResultList();
            }
        }

        // success
        SimpleLog.debugLog(TAG, "getList Out End");
        return resultList;
    }

    @Override
    public List<DownloadItem> searchChildren(String[] keywords, boolean fileOnly, Handler handler) throws KMAppException {
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "wordSearch In");
        if (task != null) {
            Log.e(TAG, "other request is waiting for comlete");
            throw new KMAppException();
        }
        SearchThread thread = new SearchThread(handler, keywords);

        if (thread != null) {
            task = thread;

            // start
            task.start();

            while (true) {
                if (thread != null) {
                    if (thread.isComplete()) {
                        break;
                    }
                }

                try {
                    Thread.sleep(100);

                } catch (InterruptedException e) {
                    task = null;
                    e.printStackTrace();
                }
            }
        }
        List<DownloadItem> resultList = thread.getSearchResults();

        // success
        SimpleLog.debugLog(TAG, "wordSearch Out End");
        return resultList;
    }

    /**
     * Despite its name, this cancels the running request. The cancelled flag stays set until
     * deleteNode consumes it, so a later delete can see that a cancel happened.
     */
    @Override
    public void refresh() {
        cancelled = true;

        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "cancelRequest In");
        Logger.logTrace(TAG);
        if (task != null) {
            // Cancels the worker itself. The check below covers a worker that is still waiting for
            // a client.
            task.cancel();

            // A worker with no client yet has not finished acquireCifs, so the pending acquisition
            // on storage is cancelled as well.
            if (task.smbClient == null) {
                storage.cancelAcquireCifs();
            }

            // Clearing task lets a new request start at once, even while the old worker thread
            // winds down.
            task = null;
        }
        Logger.logNote(TAG);
        SimpleLog.debugLog(TAG, "cancelRequest Out End");
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String getId() {
        final String TAG = "KMAppSmbFolder";
        SimpleLog.debugLog(TAG, "getDisplayName In");
        SimpleLog.debugLog(TAG, "getDisplayName Out End");
        return displayName;
    }


    /**
     * Asks the client for the entries under path and turns the callback's list into SmbFolder and
     * SmbFile items, kept in results.
     */
    private class ListThread extends SmbAsyncWorker {
        private ArrayList<DownloadItem> results = null;

        public ListThread(Handler handler) {
            super(handler);
        }

        @Override
        public void run() {
            final String TAG = "KMAppSmbFolder";
            SimpleLog.debugLog(TAG, "SyncGetListThread#run In");
            if (storage != null) {
                // acquireCifs may wait, and refresh can run during that wait, so the cancelled
                // state is checked right after.
                smbClient = storage.acquireCifs();

                if (isCancelled()) {
                    // Marks completion and clears task on the early exit so that the caller's
                    // polling loop ends and a new request may start.
                    complete = true;
                    storage.releaseCifs();
                    task = null;
                    finishThread();

                    return;
                }

                if (smbClient != null) {
                    try {
                        SmbAccountInfo accountInfo = storage.getAccountInfo();
                        if (accountInfo != null) {
                            if (handler != null) {
                                // The returned canceller is kept in the worker for the duration of
                                // the request, and the callback clears it.
                                canceller = smbClient.getFolderInfo(accountInfo, path, handler, this);
                            }
                        }

                    } catch (KMAppException e) {
                        // If the request cannot start, the client goes back, the error is stored,
                        // and the worker marks itself complete so the caller stops waiting.
                        storage.releaseCifs();
                        error = e;
                        complete = true;
                    }
                }
                finishThread();
            }
            SimpleLog.debugLog(TAG, "SyncGetListThread#run Out End");
        }

        @Override
        public void onFolderList(ArrayList<SmbFileInfo> folderInfoList, KMAppException ex) {
            final String TAG = "KMAppSmbFolder";
            SimpleLog.debugLog(TAG, "SyncGetListThread#onGetFolderInfo In");
            storage.releaseCifs();
            if (task != null) {
                task = null;
            }
            canceller = null;
            if (ex == null) {
                // normal
                results = new ArrayList<DownloadItem>();

                // create item list
                if (folderInfoList != null && results != null) {
                    for (SmbFileInfo info : folderInfoList) {
                        if (info.isFolder()) {
                            // skip names ending with $
                            String name = info.getName();
                            if (name.endsWith("/")) {
                                name = name.substring(0, name.lastIndexOf("/"));
                            }
                            if (name.endsWith("$")) {
                                continue;
                            }
                            String filePath = info.getPath();

                            filePath = filePath.replace("\\", "/");
                            // convert path 
                            String hostIp = storage.getAccountInfo().getHostIp();
                            int index = filePath.indexOf(hostIp);
                            String tempPath = filePath.substring(index + hostIp.length() + 1);

                            long updateDate = info.getUpdateDate();

                            // Folder paths always end in a slash, so createSubFolder and getChild
                            // can append to them.
                            String folderPath = !tempPath.endsWith("/") ? tempPath + "/" : tempPath;
                            SmbFolder folder = new SmbFolder(storage, folderPath, name, updateDate, SmbFolder.this);
                            String displayName = SmbFolder.this.getId() + "/" + name;
                            folder.setDisplayName(displayName);

                            // root check
                            if (tempPath.endsWith("/")) {
                                tempPath = tempPath.substring(0, tempPath.lastIndexOf("/"));
                            }
                            folder.setTrimmedPath(tempPath);

                            if (folder != null) {
                                results.add(folder);
                            }
                        } else {
                            String name = info.getName();
                            if (name.endsWith("/")) {
                                name = name.substring(0, name.lastIndexOf("/"));
                            }
                            String filePath = info.getPath();

                            filePath = filePath.replace("\\", "/");
                            // convert path 
                            String hostIp = storage.getAccountInfo().getHostIp();
                            int index = filePath.indexOf(hostIp);
                            String tempPath = filePath.substring(index + hostIp.length() + 1);

                            long fileSize = info.getSize();

                            long updateDate = info.getUpdateDate();

                            // The full path is tried first for the mime type. If that fails, the
                            // name's extension is used.
                            String mimeType = ResourceUtil.getMimetypeFromFileName(filePath);
                            if (mimeType == null) {
                                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                        name.substring(name.lastIndexOf(".") + 1));
                            }
                            // Files carry the share-relative path as both their path and their
                            // identifier.
                            SmbFile file = new SmbFile(storage, name,
                                    tempPath
                                    , fileSize, updateDate, mimeType, SmbFolder.this);
                            file.setDisplayName(name);
                            file.setIdentifier(tempPath);

                            if (file != null) {
                                results.add(file);
                            }
                        }
                    }
                }
            }

            // Stored even when null. A null error after completion means success.
            this.error = ex;
            complete = true;

            SimpleLog.debugLog(TAG, "SyncGetListThread#onGetFolderInfo Out End");
        }

        private List<DownloadItem> getResultList() {
            final String TAG = "KMAppSmbFolder";
            SimpleLog.debugLog(TAG, "SyncGetListThread#getResultList In");
            SimpleLog.debugLog(TAG, "SyncGetListThread#getResultList Out End");
            return results;
        }
    }

    /**
     * Same flow as ListThread but runs a keyword search under path. Unlike listing, found folders
     * keep the server path exactly as returned, with no trailing slash added.
     */
    private class SearchThread extends SmbAsyncWorker {
        private ArrayList<DownloadItem> results = null;
        private String keyword = null;

        public SearchThread(Handler handler, String[] keyword) {
            super(handler);
            if (keyword != null) {
                // Only the first keyword is kept. A null array leaves keyword null, and then no
                // search is issued.
                this.keyword = keyword[0];
            }
        }

        @Override
        public void run() {
            final String TAG = "KMAppSmbFolder";
            SimpleLog.debugLog(TAG, "SyncWordSearchThread#run In");
            if (storage != null) {
                smbClient = storage.acquireCifs();

                if (isCancelled()) {
                    complete = true;
                    storage.releaseCifs();
                    task = null;
                    finishThread();

                    return;
                }

                if (smbClient != null) {
                    try {
                        SmbAccountInfo accountInfo = storage.getAccountInfo();
                        if (accountInfo != null && keyword != null && handler != null) {
                            canceller = smbClient.search(accountInfo, path, keyword, handler, this);
                        }

                    } catch (KMAppException e) {
                        // On a failure to start, the inner try rethrows into its own catch. The
                        // client is therefore released in both blocks before the error is recorded
                        // and completion is set.
                        try {
                            storage.releaseCifs();
                            throw e;

                        } catch (KMAppException ex) {
                            storage.releaseCifs();
                            error = ex;
                            complete = true;
                        }
                    }
                }
                finishThread();
            }

            SimpleLog.debugLog(TAG, "SyncWordSearchThread#run Out End");
        }

        @Override
        public void onSearchResult(ArrayList<SmbFileInfo> folderInfoList, KMAppException ex) {
            final String TAG = "KMAppSmbFolder";
            SimpleLog.debugLog(TAG, "SyncWordSearchThread#onSearchResult In");
            storage.releaseCifs();
            if (task != null) {
                task = null;
            }
            canceller = null;
            // complete success
            if (ex == null) {
                results = new ArrayList<DownloadItem>();

                // create item list
                if (folderInfoList != null && results != null) {
                    for (SmbFileInfo info : folderInfoList) {
                        if (info.isFolder()) {
                            // skip names ending with $
                            String name = info.getName();
                            if (name.endsWith("/")) {
                                name = name.substring(0, name.lastIndexOf("/"));
                            }
                            if (name.endsWith("$")) {
                                continue;
                            }

                            String filePath = info.getPath();

                            filePath = filePath.replace("\\", "/");
                            // convert path 
                            String hostIp = storage.getAccountInfo().getHostIp();
                            int index = filePath.indexOf(hostIp);
                            String tempPath = filePath.substring(index + hostIp.length() + 1);


                            long updateDate = info.getUpdateDate();

                            // The path is tempPath as cut, not forced to end in a slash as
                            // ListThread does.
                            SmbFolder folder = new SmbFolder(storage, tempPath, name, updateDate, SmbFolder.this);
                            String displayName = SmbFolder.this.getId() + "/" + name;
                            folder.setDisplayName(displayName);

                            // root check
                            if (tempPath.endsWith("/")) {
                                tempPath = tempPath.substring(0, tempPath.lastIndexOf("/"));
                            }
                            folder.setTrimmedPath(tempPath);

                            if (folder != null) {
                                results.add(folder);
                            }
                        } else {
                            String name = info.getName();
                            if (name.endsWith("/")) {
                                name = name.substring(0, name.lastIndexOf("/"));
                            }
                            String filePath = info.getPath();

                            filePath = filePath.replace("\\", "/");

                            // convert path 
                            String hostIp = storage.getAccountInfo().getHostIp();
                            int index = filePath.indexOf(hostIp);
                            String tempPath = filePath.substring(index + hostIp.length() + 1);

                            long fileSize = info.getSize();

                            long updateDate = info.getUpdateDate();

                            String mimeType = ResourceUtil.getMimetypeFromFileName(filePath);
                            if (mimeType == null) {
                                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                        name.substring(name.lastIndexOf(".") + 1));
                            }

                            SmbFile file = new SmbFile(storage, name,
                                    tempPath
                                    , fileSize, updateDate, mimeType, SmbFolder.this);
                            file.setDisplayName(name);
                            file.setIdentifier(tempPath);

                            if (file != null) {
                                results.add(file);
                            }
                        }
                    }
                }
            }

            this.error = ex;
            complete = true;

            SimpleLog.debugLog(TAG, "SyncWordSearchThread#onSearchResult Out End");
        }

        private List<DownloadItem> getSearchResults() {
            final String TAG = "KMAppSmbFolder";
            SimpleLog.debugLog(TAG, "SyncWordSearchThread#getSearchResultList In");
            SimpleLog.debugLog(TAG, "SyncWordSearchThread#getSearchResultList Out End");
            return results;
        }
    }

    /**
     * Creates the folder at path. The caller is send, which waits for completion.
     */
    private class UploadThread extends SmbAsyncWorker {

        public UploadThread(Handler handler) {
            super(handler);
        }

        @Override
        public void run() {
            if (storage != null) {
                smbClient = storage.acquireCifs();
                if (isCancelled()) {
                    complete = true;
                    storage.releaseCifs();
                    task = null;
                    finishThread();
                    return;
                }

                if (smbClient != null) {
                    try {
                        SmbAccountInfo accountInfo = storage.getAccountInfo();
                        if (accountInfo != null) {
                            // Unlike listing, the request is issued even when handler is null.
                            canceller = smbClient.createFolder(accountInfo, path, handler, this);
                        }

                    } catch (KMAppException e) {
                        storage.releaseCifs();
                        error = e;
                        complete = true;
                    }
                    // finishThread is reached here only when a client was obtained.
                    finishThread();
                }
            }
        }

        /**
         * Called when the create request ends. Setting complete is what ends the wait in
         * send.
         */
        @Override
        public void onCreateFolderFinished(KMAppException ex) {
            canceller = null;
            error = ex;
            complete = true;
            task = null;
            // release
            storage.releaseCifs();
        }
    }

    /**
     * Deletes the folder at path. The caller is deleteNode, which waits for completion.
     */
    private class DeleteThread extends SmbAsyncWorker {

        public DeleteThread(Handler handler) {
            super(handler);
        }

        @Override
        public void run() {
            if (storage != null) {
                smbClient = storage.acquireCifs();
                if (isCancelled()) {
                    complete = true;
                    storage.releaseCifs();
                    task = null;
                    finishThread();
                    return;
                }

                if (smbClient != null) {
                    try {
                        SmbAccountInfo accountInfo = storage.getAccountInfo();
                        if (accountInfo != null) {
                            // The boolean passed to delete is fixed to true for folders.
                            canceller = smbClient.delete(accountInfo, path, true, handler, this);
                        }

                    } catch (KMAppException e) {
                        storage.releaseCifs();
                        error = e;
                        complete = true;
                    }
                }
                finishThread();
            }
        }

        /**
         * Called when the delete request ends. Setting complete is what ends the wait in
         * deleteNode.
         */
        @Override
        public void onDeleteFinished(KMAppException ex) {
            canceller = null;
            error = ex;
            complete = true;
            task = null;
            // release
            storage.releaseCifs();
        }
    }


    @Override
    public void uploadFolder(Handler listener, FileNode sourceNode) throws KMAppException
    {
        Logger.logTrace("KMAppSmbFolder");
        // StorageUploader.isCancelled stops the upload early and quietly. The method returns without
        // an exception and leaves any items already created in place.
        if(StorageUploader.isCancelled)
            return;
        // Get all children list.

        List<DownloadItem> childList = listChildren(null, listener);

        ArrayList<String> failedNames = new ArrayList<String>();
        SmbFolder targetFolder = null;

        // Type 1 marks a folder. The top node must be a folder, otherwise the call fails before
        // anything is created.
        if(sourceNode.type == 1)
        {
            // This is a folder, process children.
            DownloadItem foundItem = resolveItem(listener, childList, sourceNode, failedNames);
            if(foundItem instanceof SmbFolder)
                targetFolder = (SmbFolder)foundItem;
        }
        else
        {
            // Top level is a file
            throw new KMAppException();
        }

        // Null means the subfolder could not be found or created. Its name is already in
        // failedNames, but a plain exception is thrown here.
        if(targetFolder == null)
            throw new KMAppException();

        // The new folder's listing is fetched once, the first time a file child is met, and reused
        // for every later file at this level.
        List<DownloadItem> childList2 = null;
        for (FileNode child : sourceNode.children)
        {
            // Checked before each child, so a cancel takes effect between items and keeps what was
            // already made.
            if(StorageUploader.isCancelled)
                return;
            // Children of type -1 are skipped and are not reported as failures.
            if(child.type == -1)
                continue;
            if(child.type == 1)
            {
                // A failure inside a nested folder throws from the recursive call and ends this
                // loop. The failures gathered so far at this level are then not reported.
                targetFolder.uploadFolder(listener, child);
            }
            else
            {
                // Files compare against the target folder's own contents, not this folder's.
                if(childList2 == null)
                    childList2 = targetFolder.listChildren(null, listener);
                targetFolder.resolveItem(listener, childList2, child, failedNames);
            }
        }
        if(failedNames != null && failedNames.size() > 0)
        {
            KMAppFolderUploadException e = new KMAppFolderUploadException(failedNames);
            throw e;
        }
        Logger.logNote("KMAppSmbFolder");
    }

    /**
     * Handles one source node against a listing of this folder. For a folder it creates a uniquely
     * named subfolder on the server and returns it. For a file it uploads through an SmbFile and
     * returns it. It returns null on failure, recording the name in failedNames except when the
     * lookup itself throws.
     */
    private DownloadItem resolveItem(Handler listener, List<DownloadItem> childList, FileNode child, ArrayList<String> failedNames)
    {
        KMAppApplicationBase kmApplication = KMAppApplicationBase.getKMApplication();
        DownloadableFile downloadableFile = null;
        Folder subFolder = null;
        DownloadItem foundItem = null;
        try {
            // If the lookup fails, null is returned and the name is not recorded.
            foundItem = kmApplication.findItemByName(childList, child.name);
        } catch (KMAppException e1) {
            return null;
        }
        if(child.type == 1)
        {
            // This is child folder, process it.
            String name = child.name;
            try {
                // A clash is resolved by asking getUniqueName for a name derived from the clashing
                // item's name. This repeats until no item in childList has the candidate name.
                if(foundItem != null)
                {
                    // pick a name that is not used yet
                    name = kmApplication.getUniqueName(foundItem.getName2());
                    for (;;)
                    {
                        foundItem = kmApplication.findItemByName(childList, name);
                        if(foundItem == null)
                            break;
                        name = kmApplication.getUniqueName(foundItem.getName2());
                    }
                }
                // The folder object is built first and then created on the server by send. A
                // creation error lands in the catch, and the method falls through to return null.
                subFolder = createSubFolder(listener, name);
                subFolder.send(null);
                return subFolder;
            } catch (KMAppException e) {
                if(failedNames != null)
                    failedNames.add(name);
            }
        }
        else
        {
            // This is a file, process it.
            String name = child.name;
            File fileEntry = null;
            try {
                // The local file must exist and have content. A missing or empty file is recorded
                // as a failed name.
                fileEntry = new File(child.path);
                if(fileEntry == null || !fileEntry.exists() || fileEntry.length() <= 0)
                    throw new KMAppException();

                // The SmbFile comes from getChild with this folder's path. It is published in
                // StorageUploader.currentUpload while startDownload runs with the local path set,
                // and the field is cleared once that call returns.
                StorageUploader.currentUpload = (DownloadableFile) getChild(name);
                StorageUploader.currentUpload.setLocalPath(child.path);
                StorageUploader.currentUpload.startDownload(listener);
                downloadableFile = StorageUploader.currentUpload;
                StorageUploader.currentUpload = null;
            } catch (KMAppException e) {
                if(failedNames != null)
                    failedNames.add(name);
                return null;
            }
        }
        
        return downloadableFile;
    }

    @Override
    public void deleteNode(Handler handler) throws KMAppException
    {
        if(!existsInParent(handler))
            return;
        if(cancelled)
        {
            cancelled = false;
            throw new KMAppException();
        }
        DeleteThread thread = new DeleteThread(handler);

        task = thread;

        // execute
        task.start();

        while (true) {
            if (thread.isComplete()) {
                break;
            }

            try {
                Thread.sleep(100);

            } catch (InterruptedException e) {
                task = null;
                e.printStackTrace();
            }
        }

        // The client is released after the wait, before any delete error is rethrown.
        KMAppException ex = thread.getError();
        if (storage != null) {
            storage.releaseCifs();
        }
        if (ex != null) {
            throw ex;
        }
        // A cancel during the delete is judged by re-listing the parent: the call throws only if
        // the folder is still there, so a delete that finished anyway counts as success.
        if(cancelled)
        {
            cancelled = false;
            if(existsInParent(handler))
                throw new KMAppException();
        }
    }

    private boolean existsInParent(Handler handler) throws KMAppException
    {
        SmbFolder parent = (SmbFolder)openParent();
        if(parent != null)
        {
            List<DownloadItem> childList = parent.listChildren(null, handler);
            return KMAppApplicationBase.getKMApplication().findItemByName(childList, name) != null;
        }
        return true;
    }

    @Override
    public String getFolderPath() {
        return path;
    }

    @Override
    public String getMimeType() {
        return trimmedPath;
    }

    public void setTrimmedPath(String tempPath) {
        trimmedPath = tempPath;
    }
}
