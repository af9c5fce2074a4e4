/*
 * Represents one directory on the device file system as a Folder: each instance holds its absolute
 * path, name, display name and a link to the folder it was listed from. listChildren reads the
 * directory and wraps each entry as a new LocalStorageFolder or LocalStorageFile whose parent is
 * this instance. The search, subfolder check and several other operations build on that listing or
 * on java.io.File calls against the path. Several operations change the disk directly: creating
 * subfolders, renaming, moving, recursive copying and recursive deletion. The path must be set
 * with setPath before any of them, since each one starts from new File(path).
 */
package eu.sellalin.ineoprint.ui.storage.local;

import android.os.Handler;

import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.FileNode;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.ItemVisitor;
import eu.sellalin.ineoprint.ui.storage.StorageMarker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * ローカルストレージ用フォルダ
 */
public class LocalStorageFolder implements Folder {

    /** フォルダパス */
    private String path;
    /** 親のフォルダ */
    private LocalStorageFolder parent;
    /** フォルダ名 */
    private String folderName;
    /** 表示名 */
    private String displayName;

    /** 検索結果格納 */
    List<DownloadItem> searchResults = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName2() throws KMAppException {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getName In");
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getName End");
        return folderName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFolder() throws KMAppException {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "isGroup In");
        SimpleLog.debugLog("KMAppLocalStorageFolder", "isGroup End");
        return true;
    }

    /**
     * 階層の子要素の一覧を取得する
     *
     * @param marker
     * @param handler
     * @return 子要素の一覧。フォルダが存在しない場合は null
     * @throws KMAppException
     */
    @Override
    public List<DownloadItem> listChildren(StorageMarker marker, Handler handler) throws KMAppException {
        // Returns null, not an empty list, when the path is missing or is not a directory. An
        // empty list means the directory exists but listFiles returned null or no entries. Each
        // call builds fresh objects, so items from earlier calls are not updated.
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getList In");

        List<DownloadItem> list = null;
        DownloadItem storageItem;
        String mimeType;

        File dir = new File(path);
        if (dir.exists() && dir.isDirectory()) {

            list = new ArrayList<DownloadItem>();
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        // Subfolders get the full path as display name, while files get only their
                        // name. Each child keeps this instance as parent, so openParent walks back
                        // up the listed chain.
                        storageItem = new LocalStorageFolder();
                        ((LocalStorageFolder) storageItem).setDisplayName(file.getPath());
                        ((LocalStorageFolder) storageItem).setPath(file.getPath());
                        ((LocalStorageFolder) storageItem).setFolderName(file.getName());
                        ((LocalStorageFolder) storageItem).setParent(this);
                    } else {
                        storageItem = new LocalStorageFile(this);
                        ((LocalStorageFile) storageItem).setDisplayName(file.getName());
                        ((LocalStorageFile) storageItem).setPath(file.getPath());
                        ((LocalStorageFile) storageItem).setFileName(file.getName());
                        ((LocalStorageFile) storageItem).setSize(file.length());
                        ((LocalStorageFile) storageItem).setLastUpdate(file.lastModified());
                        mimeType = AppUtility.getMimeTypeFromPath(file.getPath());
                        ((LocalStorageFile) storageItem).setMimeType(mimeType);
                    }
                    list.add(storageItem);
                }
            }
        }
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getList End");
        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Folder openParent() throws KMAppException {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getParent In");
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getParent End");
        return parent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DownloadItem getChild(String name) throws KMAppException {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "createNewData In");

        // Only builds a descriptor for name inside this folder; nothing is read or created on
        // disk, so the file need not exist yet.
        LocalStorageFile newData = new LocalStorageFile(this);
        newData.setPath(getPath() + File.separator + name);
        newData.setFileName(name);
        SimpleLog.debugLog("KMAppLocalStorageFolder", "createNewData End");
        return newData;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Folder getSubFolder(String name) throws KMAppException {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "createNewGroup In");

        // For path /sdcard/Docs and name A the new folder is /sdcard/Docs/A; mkdirs also creates
        // any missing folders along the way.
        String newPath = path + "/" + name;
        File newDir = new File(newPath);

        // Any existing entry at that path, file or folder, is reported as KMAppDataAlreadyExist
        // rather than reused.
        if (newDir.exists()) {
            throw new KMAppDataAlreadyExist();
        } else {
            if (newDir.mkdirs() == false) {
                throw new KMAppException();
            } else {
                LocalStorageFolder newFolder = new LocalStorageFolder();
                newFolder.setDisplayName(newPath);
                newFolder.setFolderName(name);
                newFolder.setPath(newPath);
                newFolder.setParent(this);
                SimpleLog.debugLog("KMAppLocalStorageFolder", "createNewGroup End");
                return newFolder;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clearCache() throws KMAppException {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "send In");
        // Makes sure this folder exists on disk. mkdir creates only the last level, so the parent
        // directory must already exist or the call throws. If anything already exists at the path,
        // nothing is done.
        File newFile = new File(path);
        if (newFile.exists() == false) {
            if (newFile.mkdir() == true) {
            } else {
                throw new KMAppException();
            }

            // A second exists check follows a successful mkdir and throws if the folder is still
            // not visible.
            if (newFile.exists() == false) {
                throw new KMAppException();
            }
        }
        SimpleLog.debugLog("KMAppLocalStorageFolder", "send End");
    }

    /**
     * 現在のフォルダの絶対パスを取得する
     *
     * @return ファルダの絶対パス
     */
    public String getPath() {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getPath In");
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getPath End");
        return path;
    }

    /**
     * 現在のフォルダの絶対パスを設定する
     *
     * @param value ファルダの絶対パス
     */
    public void setPath(String value) {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "setPath In");
        path = value;
        SimpleLog.debugLog("KMAppLocalStorageFolder", "setPath End");
    }

    /**
     * フォルダ名設定
     *
     * @param value
     */
    public void setFolderName(String value) {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "setFolderName In");
        folderName = value;
        SimpleLog.debugLog("KMAppLocalStorageFolder", "setFolderName End");
    }

    /**
     * 親のフォルダ設定
     *
     * @param value
     */
    public void setParent(LocalStorageFolder value) {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "setParent In");
        parent = value;
        SimpleLog.debugLog("KMAppLocalStorageFolder", "setParent End");
    }


    /**
     * 現在のフォルダの識別IDを取得する
     *
     * @return 識別ID
     */
    //パラメータ生成
    @Override
    public String getId() {
        // The identifier is the absolute path itself, so two instances for the same directory have
        // equal ids, and a rename or move changes the id.
        SimpleLog.debugLog("KMAppLocalStorageFolder", "toParam In");
        SimpleLog.debugLog("KMAppLocalStorageFolder", "toParam End");
        return path;
    }

    /*
     * 単語検索処理
     */
    @Override
    public List<DownloadItem> searchChildren(String[] searchWord, boolean isRecursive, Handler handler) {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "wordSearch In");

        // The result list lives in a field that is replaced on each call. The recursive search
        // adds into this same list, so overlapping searches on one instance would share it.
        searchResults = new ArrayList<DownloadItem>();
        search(searchWord, this, isRecursive);

        SimpleLog.debugLog("KMAppLocalStorageFolder", "wordSearch End");
        return searchResults;
    }

    private void search(String[] searchWord, Folder searchFolder, boolean isRecursive) {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "search In");

        // A null or empty word array leaves the result list empty. Only the first word is used as
        // the search term; any further words are not consulted.
        if (searchWord == null || searchWord.length == 0) {
            return;
        }

        String target = searchWord[0].toLowerCase();
        try {
            List<DownloadItem> temp = searchFolder.listChildren(null, null);
            if (temp != null) {
                for (DownloadItem item : temp) {
                    // Matching is a case-insensitive substring test on the name: target doc
                    // matches Report.DOCX. Matching folders are added too, and a folder is
                    // searched whether or not its own name matched.
                    if (item.getName2().toLowerCase().contains(target)) {
                        searchResults.add(item);
                    }
                    if (isRecursive && item.isFolder()) {
                        // The recursive call runs on this instance with the child as searchFolder,
                        // so hits from every depth land in this instance's searchResults.
                        search(searchWord, (Folder) item, isRecursive);
                    }
                }
            }
        } catch (KMAppException e) {
            // A listing error is printed and swallowed, so the caller receives whatever was found
            // before it.
            e.printStackTrace();
        }

        SimpleLog.debugLog("KMAppLocalStorageFolder", "search End");
    }

    @Override
    public void rename(String newname) throws KMAppException, KMAppDataAlreadyExist {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "rename In");

        File src = new File(this.path);

        // The new name stays in the same parent: for path /a/b and newname c the target is /a/c.
        String parentPath = src.getParent();
        String dstPath = parentPath + File.separator + newname;

        // Renaming to the current name returns at once without touching the disk or the fields.
        if (this.path != null && this.path.equals(dstPath)) {
            return;
        }

        File dst = new File(dstPath);
        if (dst.exists()) {
            throw new KMAppDataAlreadyExist();
        }

        // Fields are updated only after renameTo succeeds, so on failure the instance still points
        // at the old path.
        if (src.renameTo(dst)) {
            setDisplayName(dstPath);
            setFolderName(newname);
            setPath(dstPath);
        } else {
            throw new KMAppException();
        }

        SimpleLog.debugLog("KMAppLocalStorageFolder", "rename End");
    }

    @Override
    public boolean isRemovable() throws KMAppException {
        // Deletes the folder and its whole tree from disk and reports whether that succeeded. It
        // returns false without deleting when the path is missing or not a directory, or when a
        // hidden entry is found anywhere in the tree. Otherwise it returns the result of the
        // recursive delete.
        SimpleLog.debugLog("KMAppLocalStorageFolder", "delete In");
        boolean ret = false;
        File file = new File(this.path);
        if (file.exists() && file.isDirectory()) {
            boolean temp = checkHiddenItem(path);			//フォルダ内の隠し状態チェック
            if (!temp) {
                ret = deleteFile(file);							//フォルダ削除
            }
            SimpleLog.debugLog("KMAppLocalStorageFolder", "delete End");
        }
        return ret;
    }

    /**
     * フォルダ内の隠しファイル・フォルダチェック
     *
     * @param path チェック対象のフォルダパス
     * @return	true:隠しファイル・フォルダ有り。false:隠しファイル・フォルダ無し。
     */
    private boolean checkHiddenItem(String path) {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "checkHiddenItem In");
        File dir = new File(path);
        String name = dir.getName();
        // A folder whose own name starts with a dot counts as hidden immediately, before its
        // contents are read.
        boolean ret = true;
        if (name.startsWith(".")) {	//チェック対象の先頭が"."で始まる場合は true を返す。
            return ret;
        }

        ret = false;

        //チェック対処フォルダの階層構造における一覧の取得をする。
        File[] files = dir.listFiles();
        if (files != null) {
            // Depth-first scan that stops at the first dot-prefixed name; for /a containing
            // b/.nomedia, the nested call on /a/b returns true and the loop breaks.
            for (File file : files) {
                //隠しファイル・フォルダの場合
                name = file.getName();
                if (name.startsWith(".")) {
                    ret = true;
                    break;
                }

                //フォルダの場合、さらにそのフォルダのチェック
                if (file.isDirectory()) {
                    ret = checkHiddenItem(file.getPath());
                    if (ret) {
                        break;
                    }
                }
            }
        }

        SimpleLog.debugLog("KMAppLocalStorageFolder", "checkHiddenItem End");
        return ret;
    }

    private static boolean deleteFile(File filePath) {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "deleteFile In");
        // Children are deleted first because File.delete cannot remove a non-empty directory.
        // Their results are ignored, so a child that stays behind makes the final delete of this
        // folder return false.
        if (filePath.isDirectory()) {
            String childs[] = filePath.list();
            for (int i = 0; i < childs.length; i++) {
                deleteFile(new File(filePath, childs[i]));
            }
        }
        SimpleLog.debugLog("KMAppLocalStorageFolder", "deleteFile End");
        return filePath.delete();
    }

    /**
     * ストレージ名を取得
     *
     * @return String 　ストレージ名
     */
    @Override
    public String getParentPath() throws KMAppException {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getStorageName In");
        String name = null;

        // Returns the storage name from LocalStorage, not a path derived from this folder.
        name = LocalStorage.getStorageName();

        SimpleLog.debugLog("KMAppLocalStorageFolder", "getStorageName End");
        return name;
    }

    /**
     * コンテンツのキャンセル処理（ローカルストレージでは何もしない）
     */
    @Override
    public void refresh() {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "cancelRequest In");
        SimpleLog.debugLog("KMAppLocalStorageFolder", "cancelRequest End");
    }

    /**
     * 表示名を取得する
     *
     * @return 表示名
     */
    @Override
    public String getDescription() {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getDisplayName In");
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getDisplayName End");
        return displayName;
    }

    /**
     * 表示名を設定する
     *
     * @param value
     */
    public void setDisplayName(String value) {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "setDisplayName In");
        displayName = value;
        SimpleLog.debugLog("KMAppLocalStorageFolder", "setDisplayName End");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void send(ItemVisitor visitor) throws KMAppException {
        // Does nothing: the visitor is never called for local folders.
        SimpleLog.debugLog("KMAppLocalStorageFolder", "send In");
        SimpleLog.debugLog("KMAppLocalStorageFolder", "send End");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removeChild(String dstFilePath) throws KMAppException {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "move In");
        // Moves this folder to dstFilePath, which is a full target path rather than a parent
        // folder. Only path is updated, so folderName and displayName keep their old values after
        // a move.
        File src = new File(this.path);
        File dst = new File(dstFilePath);
        if (src.renameTo(dst)) {
            setPath(dstFilePath);
        } else {
            // A failed rename throws, so the true result is only seen after a successful move.
            throw new KMAppException();
        }
        SimpleLog.debugLog("KMAppLocalStorageFolder", "move End");
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void uploadFolder(Handler Handler, FileNode fileNode) throws KMAppException {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "uploadFolder In");

        SimpleLog.debugLog("KMAppLocalStorageFolder", "uploadFolder End");
    }

    /**
     * {@inheritDoc}
     * @param Handler
     * @throws KMAppException
     */
    @Override
    public void deleteNode(Handler Handler) throws KMAppException {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "deleteNode In");

        SimpleLog.debugLog("KMAppLocalStorageFolder", "deleteNode End");
    }

    @Override
    public String getFolderPath() {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getFolderPath In");

        SimpleLog.debugLog("KMAppLocalStorageFolder", "getFolderPath End");
        return null;
    }

    /**
     * 現在のフォルダの絶対パスを取得する
     *
     * @return ファルダの絶対パス
     */
    @Override
    public String getMimeType() {
        // Returns the folder path in place of a MIME type, the same value as getPath and getId.
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getAbsolutePath In");
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getAbsolutePath End");
        return path;
    }

    /**
     * サブフォルダの有無を判定する
     *
     * @return true:サブフォルダ有り。false:サブフォルダ無し。
     */
    public boolean hasSubFolder() {

        SimpleLog.debugLog("KMAppLocalStorageFolder", "hasSubFolder In");
        boolean result = false;
        try {
            // Reuses listChildren and stops at the first folder. A missing or empty directory
            // gives false, and listing errors are printed and treated as false.
            List<DownloadItem> children = listChildren(null, null);
            if (children != null) {
                for (DownloadItem child : children) {
                    if (child.isFolder()) {
                        result = true;
                        break;
                    }
                }
            }
        } catch (KMAppException e) {
            e.printStackTrace();
        }
        SimpleLog.debugLog("KMAppLocalStorageFolder", "hasSubFolder End");
        return result;
    }

    /**
     * {@inheritDoc}
     * @throws KMAppException
     */
    @Override
    public long getSize2() throws KMAppException {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getSize In");
        // Recursive total of file lengths in bytes; directories themselves add nothing, and a
        // missing or unreadable folder counts as 0.
        long size = calculateFolderSize(new File(this.path));
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getSize End");
        return size;
    }

    private long calculateFolderSize(File folder) {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "calculateFolderSize In");
        long size = 0;
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    size += calculateFolderSize(file);
                } else {
                    size += file.length();
                }
            }
        }
        SimpleLog.debugLog("KMAppLocalStorageFolder", "calculateFolderSize End");
        return size;
    }

    /**
     * {@inheritDoc}
     * @throws KMAppException
     */
    @Override
    public long getModifiedTime() throws KMAppException {
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getUpdateDate In");
        long lastUpdate = 0;
        File file = new File(this.path);
        // File.lastModified gives milliseconds since the epoch, or 0 when the folder does not
        // exist or cannot be read.
        lastUpdate = file.lastModified();
        SimpleLog.debugLog("KMAppLocalStorageFolder", "getUpdateDate End");
        return lastUpdate;
    }

    /**
     * ファイル・フォルダをコピー先フォルダへ再帰的にコピーする
     */
    @Override
    public boolean moveTo(String dstFilePath, String srcFilePath) throws KMAppException {
        SimpleLog.debugLog("KMAppLocalStorageFolder","copy In");

        // Copies rather than moves: the source is left in place. The copy lands under the source's
        // own name, so copying /a/b into /x yields /x/b, and each child of b is then copied into
        // /x/b by the recursive call.
        File file = new File(srcFilePath);
        String fileName = file.getName();
        dstFilePath = dstFilePath + File.separator + fileName;
        File dstFile = new File(dstFilePath);
        if (file.isDirectory()){
            File[] files = file.listFiles();
            // An existing destination folder is reused rather than treated as an error; only a
            // failed mkdirs throws.
            if (!dstFile.exists()){
                if (!dstFile.mkdirs()) {
                    throw new KMAppException();
                }
            }
            for (File item : files){
                moveTo(dstFilePath, item.getAbsolutePath());
            }
        }else{
            // Single files go through Util.copyFileChannel; a false result aborts the whole copy
            // with KMAppException, leaving entries copied so far in place.
            if(!Util.copyFileChannel(dstFile, file)){
                throw new KMAppException();
            }
        }

        SimpleLog.debugLog("KMAppLocalStorageFolder","copy End");
        return true;
    }
}
