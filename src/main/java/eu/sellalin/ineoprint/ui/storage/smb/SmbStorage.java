/*
 * Presents an SMB share as a storage source: getFolder builds the root folder from the account's
 * root path, and openFolder or getDataFromParam fetch one item's info through a single CIFS client
 * shared by every SmbStorage. The static inUse flag lets one holder use that client at a time.
 * acquireCifs polls until tryTakeCifs wins it or cancelAcquireCifs ends the wait, and releaseCifs
 * frees it. getDataFromParam runs the request on a GetDataFromParamSync thread and blocks until
 * that thread's callback turns the SmbFileInfo into an SmbFolder or SmbFile. The outer onFileInfo
 * does a similar conversion for a listener, and the other callbacks only log.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import android.content.Context;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import eu.sellalin.ineoprint.ui.common.PSMThread;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.FolderOpener;
import eu.sellalin.ineoprint.ui.storage.FolderSource;
import eu.sellalin.ineoprint.ui.storage.ItemVisitor;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;

import java.util.ArrayList;

public class SmbStorage implements FolderSource, FolderOpener, SmbCifsClient.SmbResultCallback {

    /**
     * 共有のCIFSクライアント。（シングルトンとするため）
     */
    private static SmbCifsClient sharedCifs = null;
    /**
     * 共有のCIFS客先のステータス。
     */
    private static volatile boolean inUse = false;
    /**
     * Context
     */
    private Context context = null;
    /**
     * アカウント情報
     */
    private SmbAccountInfo accountInfo = null;
    /**
     * flag for cancelling the CIFS acquisition.
     */
    private boolean cancelled = false;
    /**
     * listener for getting a file info
     */
    private ItemVisitor listener = null;

    /**
     * The shared client is created only on the first construction, from the application context
     * rather than the given one; later instances reuse it with whatever account they were given.
     */
    public SmbStorage(Context context, SmbAccountInfo info) {
        SimpleLog.debugLog("KMAppSmb", "KMAppSmb In");
        this.context = context;
        accountInfo = info;

        // sharedCifsはシングルトンにする必要がある
        if (null == sharedCifs) {
            sharedCifs = new SmbCifsClient(context.getApplicationContext());
        }
        SimpleLog.debugLog("KMAppSmb", "KMAppSmb Out End");
    }

    /**
     * Returns null when there is no account info. Otherwise the folder's path is the root path
     * with a trailing slash added, and its name is the last path segment: root "share/docs" gives
     * path "share/docs/" and name "docs".
     */
    @Override
    public Folder getFolder() throws KMAppException {
        SimpleLog.debugLog("KMAppSmb", "getRoot In");
        SmbFolder folder = null;
        if (accountInfo == null) {
            SimpleLog.debugLog("KMAppSmb", "getRoot mAccountInfo is null");
        } else {
            String rootFolderPath = accountInfo.getRootFolder();
            String tempPath = "";
            if (rootFolderPath != null && rootFolderPath.equals("") == false) {
                tempPath = accountInfo.getRootFolder();
                // Drops one trailing slash so the last segment is not empty: "share/docs/" becomes
                // "share/docs".
                if (tempPath.endsWith("/")) {
                    tempPath = tempPath.substring(0, tempPath.lastIndexOf("/"));
                }
                // Keeps only the text after the last slash, so "share/docs" becomes "docs"; a root
                // without slashes is kept whole.
                if (tempPath.lastIndexOf("/") > -1) {
                    tempPath = tempPath.substring(tempPath.lastIndexOf("/") + 1);
                }
            } else {
                tempPath = null;
            }

            // A root of "/" trims to an empty string above, so it falls back to "/" just like a
            // null or empty root.
            if (tempPath == null || tempPath.equals("")) {
                tempPath = "/";
            }
            String pathOrig = rootFolderPath;
            pathOrig = formatPath(pathOrig);
            folder = new SmbFolder(this, pathOrig, tempPath, 0, null);
            folder.setTrimmedPath(tempPath);
            // The root gets an empty display name, while its trimmed path keeps the segment name.
            String parentPath = "";
            folder.setDisplayName(parentPath);
            SimpleLog.debugLog("KMAppSmb", "getRoot Out End");
        }

        return folder;
    }

    /**
     * Appends a slash unless the path is null, empty or already ends with one; "share/docs" gives
     * "share/docs/".
     */
    private String formatPath(String path) {
        SimpleLog.debugLog("KMAppSmb", "formatPath In");
        if (path == null || 0 == path.length() 
                || path.equals("/") || path.endsWith("/")) {
            SimpleLog.debugLog("KMAppSmb", "formatPath Out End");
            return path;
        }
        SimpleLog.debugLog("KMAppSmb", "formatPath Out End");
        return path + "/";
    }

    public SmbAccountInfo getAccountInfo() {
        SimpleLog.debugLog("KMAppSmb", "setAccountInfo In");
        SimpleLog.debugLog("KMAppSmb", "setAccountInfo Out End");
        return accountInfo;
    }

    public String getStorageName() {
        SimpleLog.debugLog("KMAppSmb", "getStorageName In");
        SimpleLog.debugLog("KMAppSmb", "getStorageName Out End");
        return ResourceUtil.getStringStorageNameFromAccountType(4);
    }

    /**
     * Cifsクライアントを取得する。
     * 使用中の場合は解放されるまで待ち、キャンセルされた場合はnullを返す。
     */
    public SmbCifsClient acquireCifs() {
        SimpleLog.debugLog("KMAppSmb", "getKMAppSmbCifs In");
        SimpleLog.debugLog("KMAppSmb", "Thread ID: " + Thread.currentThread().getName());
        // If the first try fails, waits in 100 ms steps and retries after each sleep until
        // cancelled is set. The flag is checked only after a sleep and a retry, so a cancel still
        // allows one more attempt.
        waiting: {
            if (!tryTakeCifs()) {
                do {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break waiting;
                    }
                    if (tryTakeCifs()) {
                        break waiting;
                    }
                } while (false == cancelled);
                // Clearing the flag consumes the cancel, so the next call on this instance waits
                // normally; null means the caller holds nothing to release.
                cancelled = false;
                return null;
            }
        }
        SimpleLog.debugLog("KMAppSmb", "getKMAppSmbCifs Out End");
        SimpleLog.debugLog("KMAppSmb", "Thread ID: " + Thread.currentThread().getName());
        inUse = true;
        return sharedCifs;
    }

    /**
     * Test-and-set under the class lock: of two threads that both see inUse false, only one gets
     * true.
     */
    private static synchronized boolean tryTakeCifs() {
        if (inUse) {
            return false;
        }
        inUse = true;
        return true;
    }

    /**
     * Cancel acquiring CIFS.
     */
    public void cancelAcquireCifs() {
        SimpleLog.debugLog("KMAppSmb", "cancelGetKMAppSmbCifs In");
        SimpleLog.debugLog("KMAppSmb", "Thread ID: " + Thread.currentThread().getName());
        Logger.logTrace("KMAppSmb");
        Logger.logDebug("KMAppSmb", "Thread ID: " + Thread.currentThread().getName());
        // Affects only a wait running in acquireCifs on this instance, because cancelled is per
        // instance while inUse is shared.
        cancelled = true;
        Logger.logNote("KMAppSmb");
        SimpleLog.debugLog("KMAppSmb", "cancelGetKMAppSmbCifs Out End");
    }

    public void releaseCifs() {
        SimpleLog.debugLog("KMAppSmb", "releaseKMAppSmbCifs In");
        SimpleLog.debugLog("KMAppSmb", "Thread ID: " + Thread.currentThread().getName());
        // Clears the shared flag without checking who holds it, so it must be called exactly once
        // per successful acquireCifs.
        inUse = false;
        SimpleLog.debugLog("KMAppSmb", "releaseKMAppSmbCifs Out End");
    }

    /**
     * 指定したパラメータに応じてフォルダまたはファイルの情報を取得する
     */
    public DownloadItem getDataFromParam(String param, Handler handler) throws KMAppException {
        SimpleLog.debugLog("KMAppSmb", "getDataFromParam In");
        GetDataFromParamSync getDataFromParamSync = 
            new GetDataFromParamSync(param, handler);
        getDataFromParamSync.start();
        // Blocks the calling thread until the worker sets done. An interrupt is printed and the
        // wait goes on. The result is null when the request failed, was cancelled or reported an
        // error.
        while (false == getDataFromParamSync.isDone()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        DownloadItem data = getDataFromParamSync.getResult();
        SimpleLog.debugLog("KMAppSmb", "getDataFromParam Out End");
        return data;
    }

    @Override
    public void onFolderList(ArrayList<SmbFileInfo> arrFolderList,
            KMAppException kmaEx) {
        SimpleLog.debugLog("KMAppSmb", "onGetFolderInfo In");
        SimpleLog.debugLog("KMAppSmb", "onGetFolderInfo Out End");
    }

    @Override
    public void onFileInfo(SmbFileInfo fileinfo, KMAppException e) {
        SimpleLog.debugLog("KMAppSmb", "onGetFileInfo In");
        DownloadItem downloadItem = null;
        // An error, missing info or absent listener leaves downloadItem null; when a listener
        // exists, that null item is still visited.
        if (null != e || null == fileinfo || null == listener) {
            // error
        } else if (fileinfo.isFolder()) { // folder
            // Unlike the worker's callback, this keeps any trailing slash on the folder name.
            String name = fileinfo.getName(); //## fileの場合はここに拡張子がつくため別途拡張子を抽出して判定する必要あり
            String path = fileinfo.getPath();
            path = path.replace("\\", "/");
            String hostipAddress = accountInfo.getHostIp();
            int indexNo = path.indexOf(hostipAddress);
            // Keeps what follows the host and one separator: with host "host",
            // "//host/share/a.pdf" (index 2, plus 4, plus 1) becomes "share/a.pdf".
            path = path.substring(indexNo + hostipAddress.length() + 1);
            long dateModified = fileinfo.getUpdateDate();
            downloadItem = new SmbFolder(this, path, name, dateModified, null);
        } else { // file
            String fileName = fileinfo.getName();
            String path = fileinfo.getPath();
            path = path.replace("\\", "/");
            String hostipAddress = accountInfo.getHostIp();
            int indexNo = path.indexOf(hostipAddress);
            path = path.substring(indexNo + hostipAddress.length() + 1);
            long fileSize = fileinfo.getSize();
            long dateModified = fileinfo.getUpdateDate();
            // Uses the MIME type from the file info as is, whereas the worker's callback derives
            // it from the name.
            String mimeType = fileinfo.getMimeType();
            downloadItem = new SmbFile(this, fileName, 
                    path, fileSize, dateModified, mimeType, null);
        }
        if (null != listener) {
            listener.visit(downloadItem);
        }

        SimpleLog.debugLog("KMAppSmb", "onGetFileInfo Out End");
    }

    @Override
    public void onDownloadProgress(int progressNo, int maxprogressNo,
            String buf, String localPath, KMAppException e) {
        // not implemented
        SimpleLog.debugLog("KMAppSmb", "onDownloadProgress In");
        SimpleLog.debugLog("KMAppSmb", "onDownloadProgress Out End");
    }

    @Override
    public void onUploadProgress(int progressNo, int maxProgressNo,
            KMAppException e) {
        // not implemented
        SimpleLog.debugLog("KMAppSmb", "onUploadProgress In");
        SimpleLog.debugLog("KMAppSmb", "onUploadProgress Out End");
    }

    @Override
    public void onSearchResult(ArrayList<SmbFileInfo> fileinfo,
            KMAppException e) {
        // not implemented
        SimpleLog.debugLog("KMAppSmb", "onSearchResult In");
        SimpleLog.debugLog("KMAppSmb", "onSearchResult Out End");
    }

    @Override
    public void onDeleteFinished(KMAppException e) {
        // not implemented
        SimpleLog.debugLog("KMAppSmb", "onDeleteResult In");
        SimpleLog.debugLog("KMAppSmb", "onDeleteResult Out End");
    }

    @Override
    public void onCreateFolderFinished(KMAppException e) {
    }

    @Override
    public Folder openFolder(String path, Handler handler) throws KMAppException {
        SimpleLog.debugLog("KMAppSmb", "getUploadContainer In");
        SimpleLog.debugLog("KMAppSmb", "getUploadContainer Out End");
        // The cast throws ClassCastException when the path resolves to a file; a failed lookup
        // returns null.
        return (Folder) getDataFromParam(path, handler);
    }

    /**
     * Runs one file-info request on its own thread. The caller in getDataFromParam waits for done,
     * which onFileInfo sets, or run sets when no request could be sent.
     */
    private class GetDataFromParamSync extends PSMThread implements
            SmbCifsClient.SmbResultCallback {
        private String path = null;
        private Handler handler = null;
        private boolean done = false;
        private DownloadItem result = null;

        public GetDataFromParamSync(String path, Handler handler) {
            this.path = path;
            this.handler = handler;
        }

        @Override
        public void run() {
            SimpleLog.debugLog("KMAppSmb", "GetDataFromParamSync#run In");
            // If getFileInfo throws, the client is released and done is set here. On success, done
            // stays false until onFileInfo runs, and that callback also releases the client.
            SmbCifsClient cifs = acquireCifs();
            if (null != cifs) {
                try {
                    cifs.getFileInfo(accountInfo, path, handler, this);
                } catch (KMAppException e) {
                    releaseCifs();
                    e.printStackTrace();
                    done = true;
                }
            } else {
                // Acquisition was cancelled, so the request finishes with a null result and there
                // is nothing to release.
                done = true;
            }
            super.finishThread();
            SimpleLog.debugLog("KMAppSmb", "GetDataFromParamSync#run Out End");
        }

        private boolean isDone() {
            return done;
        }

        /**
         * Folder listings are ignored; only onFileInfo ends the wait.
         */
        @Override
        public void onFolderList(ArrayList<SmbFileInfo> arrFolderList,
                KMAppException kmaEx) {
        }

        @Override
        public void onFileInfo(SmbFileInfo fileinfo, KMAppException e) {
            SimpleLog.debugLog("KMAppSmb", "GetDataFromParamSync#onGetFileInfo In");
            // Frees the shared client before building the result, so another request can take it
            // while this one finishes.
            releaseCifs();
            if (null != e || null == fileinfo) {
                // error
            } else if (fileinfo.isFolder()) { // folder
                String name = fileinfo.getName(); //## fileの場合はここに拡張子がつくため別途拡張子を抽出して判定する必要あり
                // Drops a trailing slash from the name: "docs/" becomes "docs".
                if (name.endsWith("/")) {
                    name = name.substring(0, name.lastIndexOf("/"));
                }
                String path = fileinfo.getPath();
                path = path.replace("\\", "/");
                String hostipAddress = accountInfo.getHostIp();
                int indexNo = path.indexOf(hostipAddress);
                path = path.substring(indexNo + hostipAddress.length() + 1);
                long dateModified = fileinfo.getUpdateDate();
                SmbFolder folder =
                        new SmbFolder(SmbStorage.this, path, name, dateModified, null);
                folder.setPath(path);
                result = folder;
            } else { // file
                String fileName = fileinfo.getName();
                if (fileName.endsWith("/")) {
                    fileName = fileName.substring(0, fileName.lastIndexOf("/"));
                }
                String path = fileinfo.getPath();
                path = path.replace("\\", "/");
                // Keeps the full host path for the MIME lookup by name, before the path is cut to
                // its share-relative form.
                String fullPath = path;
                String hostipAddress = getAccountInfo().getHostIp();
                int indexNo = path.indexOf(hostipAddress);
                path = path.substring(indexNo + hostipAddress.length() + 1);
                long fileSize = fileinfo.getSize();
                long dateModified = fileinfo.getUpdateDate();
                String mimetype = ResourceUtil.getMimetypeFromFileName(fullPath);
                // Falls back to the platform table using the text after the last dot, so
                // "report.pdf" gives "pdf". With no dot, lastIndexOf gives -1, so the whole name
                // is passed.
                mimetype = ((null == mimetype)? MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(
                        fileName.lastIndexOf(".") + 1)) : mimetype);
                SmbFile file =
                        new SmbFile(SmbStorage.this, fileName, path, fileSize,
                                dateModified, mimetype, null);
                file.setDisplayName(fileName);
                result = file;
            }
            // Set last, after result is assigned, because the waiting getDataFromParam reads
            // result as soon as it sees done.
            done = true;
            SimpleLog.debugLog("KMAppSmb", "GetDataFromParamSync#onGetFileInfo Out End");
        }

        @Override
        public void onDownloadProgress(int progressNo, int maxprogressNo,
                String buf, String localPath, KMAppException e) {
            // not implemented
        }

        @Override
        public void onUploadProgress(int progressNo, int maxProgressNo,
                KMAppException e) {
            // not implemented
        }

        @Override
        public void onSearchResult(ArrayList<SmbFileInfo> fileinfo,
                KMAppException e) {
            // not implemented
        }

        private DownloadItem getResult() {
            return result;
        }

        @Override
        public void onDeleteFinished(KMAppException e) {
            // not implemented
        }

        @Override
        public void onCreateFolderFinished(KMAppException e) {
        }
    }
}
