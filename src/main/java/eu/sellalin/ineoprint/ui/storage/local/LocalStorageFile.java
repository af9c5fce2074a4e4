package eu.sellalin.ineoprint.ui.storage.local;

import android.os.Handler;
import android.webkit.MimeTypeMap;

import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataNotExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is class for local storage file
 */
public class LocalStorageFile implements DownloadableFile {

    /**
     * source path to be moved to the file path
     */
    private String srcPath;
    /**
     * parent group
     */
    private LocalStorageFolder parent = null;
    /**
     * absolute path of file
     */
    private String path;
    /**
     * name of file
     */
    private String fileName;
    /**
     * mime type of file
     */
    private String mimeType;
    /**
     * size of file
     */
    private long size;
    /**
     * last updated date
     */
    private long lastUpdate;
    /**
     * display name
     */
    private String displayName;

    /**
     * constructor
     *
     * @param parentGroup parent directory
     */
    public LocalStorageFile(LocalStorageFolder parentGroup) {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "KMAppLocalStorageFile In");

        // May be null, as LocalStorage passes null, so getParentFolder can return null.
        this.parent = parentGroup;

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "KMAppLocalStorageFile End");
    }

    @Override
    public String getName2() throws KMAppException {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getName In");

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getName End");

        // Returns the file name, not the display name.
        return getFileName();
    }

    @Override
    public boolean isFolder() throws KMAppException {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "isGroup In");

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "isGroup End");

        // Always false for this type.
        return false;
    }

    @Override
    public long getSize2() throws KMAppException {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getSize In");

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getSize End");

        // The size recorded by setSize, not re-read from disk.
        return size;
    }

    @Override
    public long getModifiedTime() throws KMAppException {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getUpdateDate In");

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getUpdateDate End");

        return getLastUpdate();
    }

    /**
     * A rename, not a copy: on success nothing remains at srcPath. srcPath must be set through
     * setLocalPath before this is called.
     */
    @Override
    public void startDownload(Handler handler) throws KMAppException {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "send In");

        // Get File from source path
        File src = new File(srcPath);
        // Get File from destination path
        File dst = new File(path);

        // Move source file to destination path
        if (!src.renameTo(dst)) {
            // File could not be moved ?
            throw new KMAppException();
        }

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "send End");
    }

    /**
     * It is used to Set File MIME type
     *
     * @param value : File mime type
     */
    public void setMimeType(String value) {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "setMimeType In");

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "setMimeType End");

        mimeType = value;
    }

    /**
     * Returns the MIME type, resolved lazily and cached. A null result is not cached, so the
     * lookup repeats on every call for unknown types.
     */
    @Override
    public String getLocalPath() {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getMimeType In");

        // Check mime type
        if (mimeType == null) {
            // Get mime type from file name
            String mimeType = ResourceUtil.getMimetypeFromFileName(path);
            // Check if empty? or not
            if (mimeType == null) {
                // Takes the text from the last dot, e.g. "/docs/Scan.PDF" gives ".PDF"; with no
                // dot the extension stays empty and the lookup yields null.
                int pos = path.lastIndexOf(".");
                String extension = "";
                if (pos >= 0) {
                    extension = path.substring(pos);
                }
                // ".PDF" becomes "pdf"; lowercasing matters because MimeTypeMap lookups are by
                // lowercase extension, giving "application/pdf" here.
                extension = MimeTypeMap.getFileExtensionFromUrl(extension).toLowerCase();
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            this.mimeType = mimeType;
        }

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getMimeType End");

        return mimeType;
    }

    /**
     * It is used to get last update date
     *
     * @return last update date
     */
    public long getLastUpdate() {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getLastUpdate In");

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getLastUpdate End");

        return lastUpdate;
    }

    /**
     * It is used to set last update date
     *
     * @param lastUpdate : Last update date
     */
    public void setLastUpdate(long lastUpdate) {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "setLastUpdate In");

        this.lastUpdate = lastUpdate;

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "setLastUpdate End");
    }

    /**
     * It is used to set file size
     *
     * @param size : File size
     */
    public void setSize(long size) {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "setSize In");

        this.size = size;

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "setSize End");
    }

    /**
     * Returns null, not an exception, when the file is absent. It throws only if the file exists
     * but cannot be opened. The caller owns the returned stream and must close it.
     */
    public InputStream openStream() throws KMAppException {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getFile In");

        // Set input stream from target file
        File file = new File(path);
        FileInputStream in = null;
        if (file.exists()) {
            // Open input stream on the target file
            try {
                in = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new KMAppException();
            }
        }

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getFile End");

        return in;
    }

    @Override
    public void downloadTo(String dst, Handler handler, boolean canOverwrite) throws KMAppException {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getFile In");

        // Get destination file
        File dstFile = new File(dst);

        // Check if this overwrite is allowed or not
        if (canOverwrite == false && (dstFile == null || dstFile.exists())) {
            // Checked before any stream is opened, so a refused overwrite leaves the destination
            // untouched.
            throw new KMAppDataAlreadyExist();
        }

        // Prepare download file's streams
        InputStream inputStream = null;
        BufferedInputStream sourceStream = null;
        BufferedOutputStream destinateStream = null;

        // Get data from file system
        inputStream = openStream();

        // A missing source is reported as KMAppDataNotExist, separate from write failures.
        if (inputStream == null) {
            throw new KMAppDataNotExist("file does not exist");
        }

        // Get destinate stream, using buffered stream to improve downloading speed
        try {
            // Set byte stream to write downloading data to destination file
            FileOutputStream fos = new FileOutputStream(dstFile, false);
            if (fos != null) {
                // Set byte stream to read input file
                sourceStream = new BufferedInputStream(inputStream);
                destinateStream = new BufferedOutputStream(fos);

                // Write file
                byte buffer[] = new byte[4096];
                int readed = 0;
                try {
                    // read returns -1 only at end of stream; the 4096-byte buffer is copied chunk
                    // by chunk, so large files need no full-size allocation.
                    while ((readed = sourceStream.read(buffer, 0, buffer.length)) >= 0) {
                        destinateStream.write(buffer, 0, readed);
                    }
                } catch (IOException e) {
                    // Failed on writing file, close opening streams and abort
                    try {
                        // Both streams are closed before the error is rethrown; the partly written
                        // destination file stays in place.
                        if (sourceStream != null)
                            sourceStream.close();
                        if (destinateStream != null)
                            destinateStream.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    throw new KMAppException("failed on writing file");
                }

                // Close opening streams
                try {
                    // Closing the buffered output flushes the last partial chunk. A close failure
                    // is printed and reported as a write failure.
                    if (sourceStream != null)
                        sourceStream.close();
                    if (destinateStream != null)
                        destinateStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new KMAppException("failed on writing file");
                }
            }
        } catch (FileNotFoundException e) {
            // This exception is occurd only it is failed when try to create destination file
            // We can not download file to storage, so abort it
            throw new KMAppException("cant create FileOutputStream");
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is turned into KMAppException so callers see a single exception
            // type.
            e.printStackTrace();
            throw new KMAppException();
        }

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getFile End");
    }

    /**
     * Stores the source for startDownload; this does not change path.
     */
    @Override
    public void setLocalPath(String srcPath) throws KMAppException {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "setSrcPath In");

        this.srcPath = srcPath;

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "setSrcPath End");
    }

    /**
     * Get Path
     * This method is used to get actual full path of this file.
     *
     * @return String : file path
     */
    public String getPath() {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getPath In");

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getPath End");

        return path;
    }

    /**
     * It is used to set path
     *
     * @param path : Path
     */
    public void setPath(String path) {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "setPath In");

        this.path = path;

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "setPath End");
    }

    /**
     * Get File Name
     * This method is used to get file name.
     *
     * @return String : fileName
     */
    public String getFileName() {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getFileName In");

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getFileName End");

        return fileName;
    }

    /**
     * It is used to set file name
     *
     * @param fileName : file name
     */
    public void setFileName(String fileName) {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "setFileName In");

        this.fileName = fileName;

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "setFileName End");
    }

    @Override
    public String getDescription() {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "toParam In");

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "toParam End");

        return path;
    }

    /**
     * The new name stays in the same parent directory, e.g. "/sdcard/a/x.pdf" with "y.pdf" gives
     * "/sdcard/a/y.pdf". An unchanged name does nothing.
     */
    @Override
    public void rename(String name) throws KMAppException, KMAppDataAlreadyExist {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "rename In");

        // Get file in old path
        File oldFile = new File(path);
        // Build new path in the same parent directory
        String newPath = oldFile.getParent() + File.separator + name;

        // Rename only if the path changes
        if (path == null || !path.equals(newPath)) {
            File newFile = new File(newPath);
            // Check if this exist or not
            if (newFile.exists()) {
                // An existing target is refused so that the rename never replaces another file.
                throw new KMAppDataAlreadyExist();
            }
            // File could not be renamed ?
            if (!oldFile.renameTo(newFile)) {
                // Name fields and path change only after the rename on disk has succeeded.
                throw new KMAppException();
            }

            // Set display name
            this.setDisplayName(name);
            // Set file name
            this.setFileName(name);
            // Set new path
            this.setPath(newPath);

            /** debug log **/
            SimpleLog.debugLog("KMAppLocalStorageFile", "rename End");
        }
    }

    /**
     * Deletes the file on disk. It returns true only if the deletion succeeded, so calling it as a
     * check removes the file.
     */
    @Override
    public boolean isRemovable() throws KMAppException {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "delete In");

        // Get file connecting to target
        File target = new File(path);

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "delete End");

        // Delete target file and return
        return target.delete();
    }

    @Override
    public String getParentPath() throws KMAppException {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getStorageName In");

        // Returns the storage name, not a directory path.
        String storageName = LocalStorage.getStorageName();

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getStorageName End");

        return storageName;
    }

    @Override
    public String getId() {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getDisplayName In");

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getDisplayName End");

        // The id is the display name.
        return displayName;
    }

    /**
     * It is used to set display name
     *
     * @param displayName : Display Name
     */
    public void setDisplayName(String displayName) {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "setDisplayName In");

        this.displayName = displayName;

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "setDisplayName End");
    }

    @Override
    public void refresh() {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "cancelRequest In");

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "cancelRequest End");
    }

    @Override
    public Folder getParentFolder() {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getParent In");

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getParent End");

        return parent;
    }

    /**
     * Moves this file to dstPath, which must be a full file path, not a directory. fileName and
     * displayName keep their old values.
     */
    @Override
    public boolean removeChild(String dstPath) throws KMAppException {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "move In");

        // Get source and destination files
        File src = new File(path);
        File dst = new File(dstPath);

        // Move to target
        if (!src.renameTo(dst)) {
            // File could not be moved ?
            throw new KMAppException();
        }

        // The path is updated only after a successful move.
        this.setPath(dstPath);

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "move End");

        return true;
    }

    @Override
    public void deleteNode(Handler handler) {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "deleteNode In");

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "deleteNode End");
    }

    @Override
    public String getDownloadUrl() {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getFilePath In");

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getFilePath End");

        // Local files have no download URL.
        return null;
    }

    @Override
    public String getMimeType() {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getAbsolutePath In");

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "getAbsolutePath End");

        // Returns the path; the MIME type is available from getLocalPath.
        return path;
    }

    /**
     * Copies rather than moves, and uses only the arguments, not this object's path. The copy
     * keeps the source name, e.g. "/x/a.pdf" into "/y" gives "/y/a.pdf".
     */
    @Override
    public boolean moveTo(String dstGroup, String srcFilePath) throws KMAppException {
        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "copy In");

        String srcPath = srcFilePath;
        File file = new File(srcPath);
        String localName = file.getName();

        // Set destination path to be copied
        String dstPath = dstGroup + File.separator + localName;
        File dstFile = new File(dstPath);

        // Copy file
        if (Util.copyFileChannel(dstFile, file) == false) {
            // File could not be copied ?
            throw new KMAppException();
        }

        /** debug log **/
        SimpleLog.debugLog("KMAppLocalStorageFile", "copy End");

        return true;
    }
}
