package eu.sellalin.ineoprint.ui.storage.local;

import android.os.Handler;

import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.FolderOpener;
import eu.sellalin.ineoprint.ui.storage.FolderSource;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;

import java.io.File;

/**
 * This class is class for Local Storage
 */
public class LocalStorage implements FolderSource, FolderOpener {

    /**
     * Default root path
     */
    private final String defaultPath = StorageFolders.ROOT_PATH;

    /**
     * root path
     */
    private String rootPath = defaultPath;

    /**
     * Static so that file objects can report the storage name without holding a LocalStorage
     * instance, as LocalStorageFile.getParentPath does.
     */
    public static String getStorageName() {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorage", "getStorageName In");

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorage", "getStorageName Out End");

        return ResourceUtil.getStringStorageNameFromAccountType(5);
    }

    @Override
    public Folder getFolder() throws KMAppException {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorage", "getRoot In");

        // Get root directory from path
        File target = new File(rootPath);

        // The root and any missing parent directories are created on first access. The folder
        // below is still built if creation fails; the log line records exists/isDirectory for that
        // case.
        if (!target.exists()) {
            target.mkdirs();
        }

        Logger.logDebug("KMAppLocalStorage", "target = " + target.getAbsolutePath() + " isExist = " + target.exists()
                + " isFile = " + target.isFile()
                + " idDir = " + target.isDirectory());

        // Set directory object and return this one
        LocalStorageFolder localStorageFolder = new LocalStorageFolder();
        // For the root, the display name is the full path, while the folder name is only the last
        // path segment.
        localStorageFolder.setDisplayName(rootPath);
        localStorageFolder.setFolderName(target.getName());
        // A null parent marks this folder as the top of the local tree.
        localStorageFolder.setParent(null);
        localStorageFolder.setPath(rootPath);

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorage", "getRoot Out End");

        return localStorageFolder;
    }

    /**
     * Get Data From Param
     *
     * @param param : (String) path of the file or directory
     * @return data object, or null if the path does not exist
     * @throws KMAppException exception
     */
    public DownloadItem getDataFromParam(String param, Handler handler) throws KMAppException {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorage", "getDataFromParam In");

        // Get actual File object
        File target = new File(param);

        // Define return value
        DownloadItem data = null;
        // Check if this file is exist
        if (target.exists()) {
            // Check if this file is directory or not
            if (target.isDirectory()) {
                // Set local group data object
                LocalStorageFolder dir = new LocalStorageFolder();
                // Directories show their full path as display name, whereas files below show only
                // the name.
                dir.setDisplayName(target.getPath());
                dir.setPath(target.getPath());
                dir.setFolderName(target.getName());
                data = dir;
            } else {
                // Set local file data object
                LocalStorageFile file = new LocalStorageFile(null);
                file.setDisplayName(target.getName());
                file.setPath(target.getPath());
                file.setFileName(target.getName());
                file.setSize(target.length());
                file.setLastUpdate(target.lastModified());
                // Resolved here from the path; getLocalPath only falls back to its own lookup
                // while the MIME type is null.
                file.setMimeType(AppUtility.getMimeTypeFromPath(target.getPath()));
                data = file;
            }
        }

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorage", "getDataFromParam Out End");

        // Null when nothing exists at the path, so callers must handle a missing item.
        return data;
    }

    @Override
    public Folder openFolder(String param, Handler handler) throws KMAppException {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorage", "getUploadContainer In");

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorage", "getUploadContainer Out End");

        // Null for a missing path; the cast succeeds only when the item built for the path is a
        // Folder.
        return (Folder) getDataFromParam(param, handler);
    }
}
