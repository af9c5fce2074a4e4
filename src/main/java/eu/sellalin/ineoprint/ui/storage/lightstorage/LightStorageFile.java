/*
 * Represents one remote file in a parent folder and moves data between it and the device through
 * the owning LightStorage's client and token. startDownload uploads the local source file,
 * downloadTo fetches the remote file and deleteNode removes it. Each first checks its inputs and
 * then calls a private helper. That helper checks the token, calls the client, and on a -4 result
 * forces one token refresh and repeats the call once. The helpers return integer codes, and the
 * public methods turn these into specific exception types, with 0 as the only success. The
 * AuthToken comes from LightStorage, so a refresh made here also updates the token for later calls
 * through the same storage.
 */
package eu.sellalin.ineoprint.ui.storage.lightstorage;

import android.os.Handler;

import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataNotExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppFileSizeOver;
import eu.sellalin.ineoprint.ui.common.exception.KMAppMemoryFullException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNotSupportFormatException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.lightstorage.exception.KMAppLightStorageProbablySizeOverException;

public class LightStorageFile implements DownloadableFile {
    /**
     * Supplies the AuthToken, the client and the storage name; when it is null, every network
     * method throws KMAppException before any request.
     */
    LightStorage lightStorage = null;
    /**
     * Its folder path is the remote directory for both upload and download, with this file's title
     * appended.
     */
    LightStorageFolder parentFolder = null;
    private String title = null;
    /**
     * Remote path that deleteNode uses as is; getDescription and getDownloadUrl also return it.
     */
    private String filePath = null;
    private long updateDate = 0;
    private String mimeType = null;
    private long size = 0;
    /**
     * Local file to upload, set through setLocalPath; startDownload throws when it is null.
     */
    private String srcPath = null;
    private String displayName = null;
    /**
     * Written only by setAbsolutePath and read back by getLocalPath.
     */
    private String absolutePath = null;

    public LightStorageFile(LightStorage lightStorage, LightStorageFolder parent) {
        SimpleLog.debugLog("KMAppLightStorageFile", "KMAppLightStorageFile In");
        this.lightStorage = lightStorage;
        this.parentFolder = parent;
        SimpleLog.debugLog("KMAppLightStorageFile", "KMAppLightStorageFile Out End");
    }

    /**
     * Returns the title, which is the same name the transfers append to the parent folder path.
     */
    @Override
    public String getName2() throws KMAppException {
        SimpleLog.debugLog("KMAppLightStorageFile", "getName In");
        SimpleLog.debugLog("KMAppLightStorageFile", "getName Out End");
        return this.title;
    }

    /**
     * Always false, since this type stands only for files.
     */
    @Override
    public boolean isFolder() throws KMAppException {
        SimpleLog.debugLog("KMAppLightStorageFile", "isGroup In");
        SimpleLog.debugLog("KMAppLightStorageFile", "isGroup Out End");
        return false;
    }

    @Override
    public void rename(String newName) throws KMAppException, KMAppDataAlreadyExist {
        SimpleLog.debugLog("KMAppLightStorageFile", "rename In");
        SimpleLog.debugLog("KMAppLightStorageFile", "rename Out End");
    }

    @Override
    public boolean isRemovable() throws KMAppException {
        SimpleLog.debugLog("KMAppLightStorageFile", "delete In");
        SimpleLog.debugLog("KMAppLightStorageFile", "delete Out End");
        return false;
    }

    /**
     * Returns filePath, the same value as getDownloadUrl.
     */
    @Override
    public String getDescription() throws KMAppException {
        SimpleLog.debugLog("KMAppLightStorageFile", "toParam In");
        SimpleLog.debugLog("KMAppLightStorageFile", "toParam Out End");
        return this.filePath;
    }

    /**
     * Returns the owning storage's name from a resource lookup rather than a folder path, or null
     * when there is no owning storage.
     */
    @Override
    public String getParentPath() throws KMAppException {
        String path;
        SimpleLog.debugLog("KMAppLightStorageFile", "getStorageName In");
        if (this.lightStorage != null) {
            path = this.lightStorage.getStorageName();
        } else {
            path = null;
        }
        SimpleLog.debugLog("KMAppLightStorageFile", "getStorageName Out End");
        return path;
    }

    /**
     * Returns the display name given to setDisplayName.
     */
    @Override
    public String getId() {
        SimpleLog.debugLog("KMAppLightStorageFile", "getDisplayName In");
        SimpleLog.debugLog("KMAppLightStorageFile", "getDisplayName Out End");
        return this.displayName;
    }

    @Override
    public void refresh() {
        SimpleLog.debugLog("KMAppLightStorageFile", "cancelRequest In");
        SimpleLog.debugLog("KMAppLightStorageFile", "cancelRequest Out End");
    }

    @Override
    public boolean removeChild(String name) throws KMAppException {
        SimpleLog.debugLog("KMAppLightStorageFile", "move In");
        SimpleLog.debugLog("KMAppLightStorageFile", "move Out End");
        return false;
    }

    /**
     * Returns absolutePath, not srcPath; a value passed to setLocalPath goes into srcPath as the
     * upload source and is not read back here.
     */
    @Override
    public String getLocalPath() {
        SimpleLog.debugLog("KMAppLightStorageFile", "getAbsolutePath In");
        SimpleLog.debugLog("KMAppLightStorageFile", "getAbsolutePath Out End");
        return this.absolutePath;
    }

    /**
     * Returns the size passed to setSize; nothing is fetched from the server.
     */
    @Override
    public long getSize2() throws KMAppException {
        SimpleLog.debugLog("KMAppLightStorageFile", "getSize In");
        SimpleLog.debugLog("KMAppLightStorageFile", "getSize Out End");
        return this.size;
    }

    @Override
    public long getModifiedTime() throws KMAppException {
        SimpleLog.debugLog("KMAppLightStorageFile", "getUpdateDate In");
        SimpleLog.debugLog("KMAppLightStorageFile", "getUpdateDate Out End");
        return this.updateDate;
    }

    @Override
    public boolean moveTo(String name, String destinationPath) throws KMAppException {
        SimpleLog.debugLog("KMAppLightStorageFile", "copy In");
        SimpleLog.debugLog("KMAppLightStorageFile", "copy Out End");
        return false;
    }

    /**
     * Uploads the local file at srcPath into the parent folder under the title, with overwrite
     * off. The storage, token, source, parent, folder path and title are checked in that order,
     * and the first null one raises a plain KMAppException before any request.
     */
    @Override
    public void startDownload(Handler handler) throws KMAppException {
        SimpleLog.debugLog("KMAppLightStorageFile", "send In");
        if (this.lightStorage == null) {
            SimpleLog.errorLog("KMAppLightStorageFile", "mLightStorage is null at send");
            throw new KMAppException();
        }
        AuthToken authInfo = this.lightStorage.getAuthInfo();
        if (authInfo == null) {
            SimpleLog.errorLog("KMAppLightStorageFile", "authInfo is null at send");
            throw new KMAppException();
        } else if (this.srcPath == null) {
            SimpleLog.errorLog("KMAppLightStorageFile", "mSrcPath is null at send");
            throw new KMAppException();
        } else if (this.parentFolder == null) {
            SimpleLog.errorLog("KMAppLightStorageFile", "mParentFolder is null at send");
            throw new KMAppException();
        } else {
            // The parent's folder path is the remote destination directory for the upload.
            String dstPath = this.parentFolder.getFolderPath();
            if (dstPath == null) {
                SimpleLog.errorLog("KMAppLightStorageFile", "dstPath is null at send");
                throw new KMAppException();
            } else if (this.title == null) {
                SimpleLog.errorLog("KMAppLightStorageFile", "mTitle is null at send");
                throw new KMAppException();
            } else {
                // One "/" joins the folder path and the title unless the path already ends in
                // one: "/" + "a.pdf" gives "/a.pdf" and "/docs" + "a.pdf" gives "/docs/a.pdf".
                // A -4 left after the retry, and any code not listed, falls to the default case.
                switch (doUpload(authInfo, dstPath + (dstPath.endsWith("/") ? "" : "/") + this.title, this.srcPath, false)) {
                    case -5:
                        SimpleLog.errorLog("KMAppLightStorageFile", "doUpload is ER_UNKNOWN_PATH at send");
                        throw new KMAppDataNotExist();
                    case -3:
                        SimpleLog.errorLog("KMAppLightStorageFile", "doUpload is ER_NETWORK at send");
                        throw new KMAppNetworkException();
                    case -10:
                        SimpleLog.errorLog("KMAppLightStorageFile", "doUpload is ER_FILE_SIZE at send");
                        throw new KMAppFileSizeOver();
                    case -9:
                        SimpleLog.errorLog("KMAppLightStorageFile", "doUpload is ER_FILE_TYPE at send");
                        throw new KMAppNotSupportFormatException();
                    case -6:
                        SimpleLog.errorLog("KMAppLightStorageFile", "doUpload is ER_STORAGE_LIMIT at send");
                        throw new KMAppMemoryFullException();
                    // -17 maps to its own exception type, kept apart from the plain size limit at
                    // -10.
                    case -17:
                        SimpleLog.errorLog("KMAppLightStorageFile", "doUpload is ER_SIZE_OR_SYSTEM at send");
                        throw new KMAppLightStorageProbablySizeOverException();
                    // Only 0 returns normally; every other code, mapped or not, throws.
                    case 0:
                        SimpleLog.debugLog("KMAppLightStorageFile", "send Out End");
                        return;
                    default:
                        SimpleLog.errorLog("KMAppLightStorageFile", "doUpload is KMAppException at send");
                        throw new KMAppException();
                }
            }
        }
    }

    /**
     * Stored only so that getMimeType can return it; the transfers here do not pass it to the
     * client.
     */
    public void setMimeType(String mimeType) {
        SimpleLog.debugLog("KMAppLightStorageFile", "setMimeType In");
        this.mimeType = mimeType;
        SimpleLog.debugLog("KMAppLightStorageFile", "setMimeType Out End");
    }

    @Override
    public String getMimeType() {
        SimpleLog.debugLog("KMAppLightStorageFile", "getMimeType In");
        SimpleLog.debugLog("KMAppLightStorageFile", "getMimeType Out End");
        return this.mimeType;
    }

    /**
     * Fetches the remote file at the parent folder path plus title into the local path given. The
     * path, storage, token, parent, folder path and title are checked in that order, and the first
     * null one raises KMAppException.
     */
    @Override
    public void downloadTo(String path, Handler handler, boolean updateEntry) throws KMAppException {
        SimpleLog.debugLog("KMAppLightStorageFile", "getFile In");
        if (path == null) {
            SimpleLog.errorLog("KMAppLightStorageFile", "fileName is null at getFile");
            throw new KMAppException();
        } else if (this.lightStorage == null) {
            SimpleLog.errorLog("KMAppLightStorageFile", "mLightStorage is null at getFile");
            throw new KMAppException();
        } else {
            AuthToken authInfo = this.lightStorage.getAuthInfo();
            if (authInfo == null) {
                SimpleLog.errorLog("KMAppLightStorageFile", "authInfo is null at getFile");
                throw new KMAppException();
            } else if (this.parentFolder == null) {
                SimpleLog.errorLog("KMAppLightStorageFile", "mParentFolder is null at getFile");
                throw new KMAppException();
            } else {
                String srcPath = this.parentFolder.getFolderPath();
                if (srcPath == null) {
                    SimpleLog.errorLog("KMAppLightStorageFile", "path is null at getFile");
                    throw new KMAppException();
                } else if (this.title == null) {
                    SimpleLog.errorLog("KMAppLightStorageFile", "mTitle is null at getFile");
                    throw new KMAppException();
                } else {
                    // Builds the remote source the same way as startDownload, so "/docs/" +
                    // "b.pdf" gives "/docs/b.pdf". Only -5, -3 and 0 are mapped here, so size,
                    // format or storage codes fall to the default KMAppException.
                    switch (doDownload(authInfo, srcPath + (srcPath.endsWith("/") ? "" : "/") + this.title, path)) {
                        case -5:
                            SimpleLog.errorLog("KMAppLightStorageFile", "doDownload is ER_UNKNOWN_PATH at getFile");
                            throw new KMAppDataNotExist();
                        case -3:
                            SimpleLog.errorLog("KMAppLightStorageFile", "doDownload is ER_NETWORK at getFile");
                            throw new KMAppNetworkException();
                        case 0:
                            SimpleLog.debugLog("KMAppLightStorageFile", "getFile Out End");
                            return;
                        default:
                            SimpleLog.errorLog("KMAppLightStorageFile", "doDownload is KMAppException at getFile");
                            throw new KMAppException();
                    }
                }
            }
        }
    }

    @Override
    public void setLocalPath(String path) throws KMAppException {
        SimpleLog.debugLog("KMAppLightStorageFile", "setSrcPath In");
        this.srcPath = path;
        SimpleLog.debugLog("KMAppLightStorageFile", "setSrcPath Out End");
    }

    @Override
    public Folder getParentFolder() {
        SimpleLog.debugLog("KMAppLightStorageFile", "getParent In");
        SimpleLog.debugLog("KMAppLightStorageFile", "getParent Out End");
        return this.parentFolder;
    }

    /**
     * Deletes by filePath directly, without the parent folder or title, so setFilePath must have
     * been called first; the path is passed as is, without any joining.
     */
    @Override
    public void deleteNode(Handler handler) throws KMAppException {
        SimpleLog.debugLog("KMAppLightStorageFile", "deleteNode In");
        if (this.lightStorage == null) {
            SimpleLog.errorLog("KMAppLightStorageFile", "mLightStorage is null at deleteNode");
            throw new KMAppException();
        }
        AuthToken authInfo = this.lightStorage.getAuthInfo();
        if (authInfo == null) {
            SimpleLog.errorLog("KMAppLightStorageFile", "authInfo is null at deleteNode");
            throw new KMAppException();
        } else if (this.filePath == null) {
            SimpleLog.errorLog("KMAppLightStorageFile", "mFilePath is null at deleteNode");
            throw new KMAppException();
        } else {
            switch (doDeleteNode(authInfo, this.filePath)) {
                case -5:
                    SimpleLog.errorLog("KMAppLightStorageFile", "doDeleteNode is ER_UNKNOWN_PATH at deleteNode");
                    throw new KMAppDataNotExist();
                case -3:
                    SimpleLog.errorLog("KMAppLightStorageFile", "doDeleteNode is ER_NETWORK at deleteNode");
                    throw new KMAppNetworkException();
                case 0:
                    SimpleLog.debugLog("KMAppLightStorageFile", "deleteNode Out End");
                    return;
                default:
                    SimpleLog.errorLog("KMAppLightStorageFile", "doDeleteNode is KMAppException at deleteNode");
                    throw new KMAppException();
            }
        }
    }

    /**
     * Returns filePath unchanged; no URL is built from it.
     */
    @Override
    public String getDownloadUrl() {
        SimpleLog.debugLog("KMAppLightStorageFile", "getFilePath In");
        SimpleLog.debugLog("KMAppLightStorageFile", "getFilePath Out End");
        return this.filePath;
    }

    // -4 means the request was rejected for authorization; refresh the token and retry once.
    private int doDeleteNode(AuthToken authInfo, String path) {
        SimpleLog.debugLog("KMAppLightStorageFile", "doDeleteNode In");
        LightStorageClient accessHelper = this.lightStorage.getAccessHelper();
        // Unforced check: a token that has not expired costs no request, while an expired one is
        // refreshed first. A failed refresh returns -4 before deleteNode is called.
        int nRet = this.lightStorage.ensureValidToken(authInfo, false);
        if (nRet != 0) {
            return nRet;
        }
        int nRet2 = accessHelper.deleteNode(authInfo, path);
        if (nRet2 == -4) {
            // Forces a refresh because the server rejected a token that had not expired locally;
            // if that refresh fails, its -4 is returned and the second delete is skipped.
            nRet2 = this.lightStorage.ensureValidToken(authInfo, true);
            if (nRet2 == 0) {
                nRet2 = accessHelper.deleteNode(authInfo, path);
            }
        }
        SimpleLog.debugLog("KMAppLightStorageFile", "doDeleteNode Out End");
        return nRet2;
    }

    /**
     * Same token flow as doDeleteNode, around downloadFile. For example, if downloadFile returns
     * -4, the forced refresh returns 0 and the second downloadFile returns 0, then doDownload
     * returns 0 and downloadTo returns normally.
     */
    private int doDownload(AuthToken authInfo, String path, String fileName) {
        SimpleLog.debugLog("KMAppLightStorageFile", "doDownload In");
        LightStorageClient accessHelper = this.lightStorage.getAccessHelper();
        int nRet = this.lightStorage.ensureValidToken(authInfo, false);
        if (nRet != 0) {
            return nRet;
        }
        int nRet2 = accessHelper.downloadFile(authInfo, path, fileName);
        if (nRet2 == -4) {
            nRet2 = this.lightStorage.ensureValidToken(authInfo, true);
            if (nRet2 == 0) {
                nRet2 = accessHelper.downloadFile(authInfo, path, fileName);
            }
        }
        SimpleLog.debugLog("KMAppLightStorageFile", "doDownload Out End");
        return nRet2;
    }

    /**
     * Same token flow as the other helpers, with overwrite passed through unchanged; startDownload
     * always passes false. For example, if the token has expired and the refresh fails,
     * ensureValidToken returns -4, uploadFile is never called, and startDownload throws
     * KMAppException from its default case.
     */
    private int doUpload(AuthToken authInfo, String dstPath, String srcPath, boolean overwrite) {
        SimpleLog.debugLog("KMAppLightStorageFile", "doUpload In");
        LightStorageClient accessHelper = this.lightStorage.getAccessHelper();
        int nRet = this.lightStorage.ensureValidToken(authInfo, false);
        if (nRet != 0) {
            return nRet;
        }
        int nRet2 = accessHelper.uploadFile(authInfo, dstPath, srcPath, overwrite);
        if (nRet2 == -4) {
            nRet2 = this.lightStorage.ensureValidToken(authInfo, true);
            if (nRet2 == 0) {
                nRet2 = accessHelper.uploadFile(authInfo, dstPath, srcPath, overwrite);
            }
        }
        SimpleLog.debugLog("KMAppLightStorageFile", "doUpload Out End");
        return nRet2;
    }

    /**
     * Both transfers need the title, since they append it to the parent folder path; if it is null
     * they throw before any request.
     */
    public void setTitle(String title) {
        SimpleLog.debugLog("KMAppLightStorageFile", "setTitle In");
        this.title = title;
        SimpleLog.debugLog("KMAppLightStorageFile", "setTitle Out End");
    }

    public void setDisplayName(String displayName) {
        SimpleLog.debugLog("KMAppLightStorageFile", "setDisplayName In");
        this.displayName = displayName;
        SimpleLog.debugLog("KMAppLightStorageFile", "setDisplayName Out End");
    }

    public void setAbsolutePath(String absPath) {
        SimpleLog.debugLog("KMAppLightStorageFile", "setAbsolutePath In");
        this.absolutePath = absPath;
        SimpleLog.debugLog("KMAppLightStorageFile", "setAbsolutePath Out End");
    }

    /**
     * Sets the remote path that deleteNode acts on and that getDescription and getDownloadUrl
     * return.
     */
    public void setFilePath(String filePath) {
        SimpleLog.debugLog("KMAppLightStorageFile", "setFilePath In");
        this.filePath = filePath;
        SimpleLog.debugLog("KMAppLightStorageFile", "setFilePath Out End");
    }

    /**
     * Stored as given and returned unchanged by getModifiedTime.
     */
    public void setUpdateDate(long date) {
        SimpleLog.debugLog("KMAppLightStorageFile", "setUpdate In");
        this.updateDate = date;
        SimpleLog.debugLog("KMAppLightStorageFile", "setUpdate Out End");
    }

    /**
     * Stored without checks; getSize2 returns this value.
     */
    public void setSize(long size) {
        SimpleLog.debugLog("KMAppLightStorageFile", "setSize In");
        this.size = size;
        SimpleLog.debugLog("KMAppLightStorageFile", "setSize Out End");
    }
}
