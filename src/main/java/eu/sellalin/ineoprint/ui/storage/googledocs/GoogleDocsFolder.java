/*
 * Models one folder of a Google Drive account and turns Drive API listings into a tree of folder
 * and file items for the storage UI. listChildren queries Drive for the non-trashed entries under
 * this folder's id, following page tokens. At "root" it also merges in shared-with-me entries.
 * Each entry becomes a GoogleDocsFolder or GoogleDocsFile that points back to this folder. send
 * creates the folder on Drive, deleteNode moves it to the trash, and uploadFolder walks a local
 * FileNode tree, creating folders and uploading files. listChildren, send and deleteNode retry
 * once after a 401 if refreshToken2 succeeds, and release() is called on the shared
 * KMAppGoogleDocs object in finally blocks.
 */
package eu.sellalin.ineoprint.ui.storage.googledocs;

import android.os.Handler;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.DateTime;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppFolderUploadException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.FileNode;
import eu.sellalin.ineoprint.ui.storage.ItemVisitor;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.StorageMarker;
import eu.sellalin.ineoprint.ui.storage.googledocs.exception.KMAppGoogleDocsTokenInvalidException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GoogleDocsフォルダ
 */
public class GoogleDocsFolder implements Folder {

    private static final String TAG = "KMAppGoogleDocsFolder";

    /**
     * Stays null until setAbsolutePath is called. createData gives each child this value + "/" +
     * child id, so paths form a chain of Drive ids below whichever folder had its path set.
     */
    private String mAbsolutePath = null;

    /**
     * Set by getSubFolder, createData and setFolderEntryData. doSend requires it to be non-null
     * and uses its getId2() as the Drive parent of the new folder.
     */
    private GoogleDocsFolder mParent;

    /**
     * Shared service object: getDriveFiles supplies the Drive.Files API, refreshToken2 renews the
     * token after a 401, and release is called after each request phase.
     */
    private KMAppGoogleDocs mGoogleDocs;
    /**
     * Slash-joined text of the parent's getId() and this folder's title, so nested folders carry
     * their whole display path.
     */
    private String          mDisplayName;
    /**
     * Drive file id, or "root" for the top folder; null for a folder from getSubFolder until send
     * stores the id Drive returns.
     */
    private String          mId;
    private String          mTitle;
    /**
     * Result of AppUtility.convertDateStringToUtc on Drive's modified date, or 0 when Drive sent
     * no date.
     */
    private long            mLastUpdate;

    /*
     * コンストラクタ
     */
    public GoogleDocsFolder(KMAppGoogleDocs googleDocs) {
        // Only the service is stored. Id, title, parent and paths stay null until setters,
        // createData or setFolderEntryData fill them.
        SimpleLog.debugLog(TAG, "KMAppGoogleDocsFolder In");
        mGoogleDocs = googleDocs;
        SimpleLog.debugLog(TAG, "KMAppGoogleDocsFolder Out End");
    }
    public void setTitle(String title)
    {
        SimpleLog.debugLog(TAG, "setTitle In");
        mTitle = title;
        SimpleLog.debugLog(TAG, "setTitle Out End");
    }
    /**
     * Returns the raw Drive id, unlike getId. doSend reads it on the parent to choose where the
     * new folder goes.
     */
    public String getId2()
    {
        SimpleLog.debugLog(TAG, "getId In");
        SimpleLog.debugLog(TAG, "getId Out End");
        return mId;
    }
    public void setId3(String id)
    {
        SimpleLog.debugLog(TAG, "setId In");
        mId = id;
        SimpleLog.debugLog(TAG, "setId Out End");
    }
    public void setLastUpdate(long lastUpdate)
    {
        SimpleLog.debugLog(TAG, "setLastUpdate In");
        mLastUpdate = lastUpdate;
        SimpleLog.debugLog(TAG, "setLastUpdate Out End");
    }
    public void setParent(GoogleDocsFolder parent)
    {
        SimpleLog.debugLog(TAG, "setParent In");
        mParent = parent;
        SimpleLog.debugLog(TAG, "setParent Out End");
    }

    /**
     * Builds a local GoogleDocsFile for a new upload into this folder, with no network call. The
     * upload target is this folder's mId, which is null if this folder was not yet sent.
     */
    @Override
    public DownloadItem getChild(String name) {
        SimpleLog.debugLog(TAG, "createNewData In");
        GoogleDocsFile gdf = new GoogleDocsFile(mGoogleDocs, this);
        gdf.setDisplayName(name);
        gdf.setTitle(name);
        gdf.setUploadFolderId(mId);
        SimpleLog.debugLog(TAG, "createNewData Out End");
        return gdf;
    }

    /**
     * Creates an unsaved folder object with no id. For example, with getId() giving "Docs" and
     * name "Reports", the display name is "Docs/Reports". Calling send() on the result creates it
     * on Drive and fills in its id.
     */
    @Override
    public Folder getSubFolder(String name) {
        SimpleLog.debugLog(TAG, "createNewGroup In");
        GoogleDocsFolder group = new GoogleDocsFolder(mGoogleDocs);
        group.setDisplayName(this.getId() + "/" + name);
        group.setTitle(name);
        group.setParent(this);
        SimpleLog.debugLog(TAG, "createNewGroup Out End");
        return group;
    }

    /**
     * Gets this folder's entries through getDriveList. On a token error the token is refreshed
     * once and the listing repeated. If the refresh fails, the original exception is rethrown; a
     * second token error during the retry propagates to the caller.
     */
    @Override
    public List<DownloadItem> listChildren(StorageMarker marker, Handler handler) throws KMAppNetworkException, KMAppGoogleDocsTokenInvalidException {
        SimpleLog.debugLog(TAG, "getList In");
        List<DownloadItem> dataList = null;
        try {
            dataList = getDriveList(mId);
        } catch (KMAppGoogleDocsTokenInvalidException e) {
            if (!mGoogleDocs.refreshToken2()) {
                SimpleLog.errorLog(TAG, "refreshToken() failed at getList");
                throw e;
            }
            dataList = getDriveList(mId);
        } finally {
            // Runs whether the listing succeeds or throws; getDriveList also releases in its own
            // finally, so release is called more than once per listing.
            mGoogleDocs.release();
        }
        SimpleLog.debugLog(TAG, "getList Out End");
        return dataList;
    }

    /**
     * GoogleDocsのDrive内のリストを取得する。
     * 
     * @return ドライブ内リスト
     * @throws KMAppGoogleDocsTokenInvalidException
     * @throws KMAppNetworkException
     */
    protected List<DownloadItem> getDriveList(String parentid) throws KMAppGoogleDocsTokenInvalidException, KMAppNetworkException {
        SimpleLog.debugLog(TAG, "getDriveList In");
        List<DownloadItem> list = null;
        list = new ArrayList<DownloadItem>();
        if (mGoogleDocs == null) {
            SimpleLog.errorLog(TAG, "mGoogleDocs is null at getDriveList");
            throw new KMAppNetworkException();
        }

        // Both null checks turn a missing client into KMAppNetworkException before any request is
        // built.
        Drive.Files servicefiles = mGoogleDocs.getDriveFiles();
        if (servicefiles == null) {
            SimpleLog.errorLog(TAG, "servicefiles is null at getDriveList");
            throw new KMAppNetworkException();
        }
        try {
            // ドライブのリストを取得する
            Drive.Files.List request = servicefiles.list();
            // For parentid "abc" the query becomes "'abc' in parents and trashed = false". With a
            // null parentid only the trashed filter applies, so every non-trashed file visible to
            // the account is listed.
            String query = "trashed = false";
            if (parentid != null) {
                query = "'" + parentid + "' in parents and " + query;
            }
            request.setQ(query);
            list = executeGetList(request);

            // Shared items are listed by a separate query and appended only at the root, so they
            // appear once beside the user's own top-level entries.
            if (parentid != null && parentid.equals("root")) {
                // 共有フォルダのリストを取得する
                request = servicefiles.list();
                query = "sharedWithMe";
                request.setQ(query);
                List<DownloadItem> sharelist = executeGetList(request);
                if (sharelist == null) {
                    SimpleLog.errorLog(TAG, "sharedList is null at getDriveList");
                    throw new KMAppNetworkException();
                }
                try {
                    // An item is skipped when any entry already in list has an equal
                    // getDescription(); for GoogleDocsFolder that is id and title joined. Each
                    // shared item that is added joins list, so a later duplicate within the shared
                    // results is also dropped. The cost grows with the product of both list sizes.
                    for (DownloadItem shareitem : sharelist) {
                        String sharedesc = shareitem.getDescription();
                        boolean contains = false;
                        for (DownloadItem item : list) {
                            String desc = item.getDescription();
                            if (desc != null && desc.equals(sharedesc)) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains) {
                            list.add(shareitem);
                        }
                    }
                } catch (KMAppException e) {
                    e.printStackTrace();
                    throw new KMAppNetworkException();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new KMAppNetworkException();
        } finally {
            mGoogleDocs.release();
        }

        SimpleLog.debugLog(TAG, "getDriveList Out End");
        return list;
    }

    /**
     * リストを取得する。ページ単位の取得で、次ページがある場合は繰り返す。
     * 
     * @param request リスト取得リクエスト
     * @throws KMAppGoogleDocsTokenInvalidException
     * @throws KMAppNetworkException
     */
    private List<DownloadItem> executeGetList(Drive.Files.List request) throws KMAppGoogleDocsTokenInvalidException, KMAppNetworkException {
        // A fresh list per call, so the own-files and shared listings in getDriveList stay
        // separate until merged.
        List<DownloadItem> list = new ArrayList<DownloadItem>();
        if (request == null || list == null) {
            SimpleLog.errorLog(TAG, "request or list is null at executeGetList");
            throw new KMAppNetworkException();
        }
        try {
            // Executes at least one page. After each page the request's page token is set to
            // Drive's nextPageToken, and the loop ends when that token is null or empty. For
            // example, three pages mean three execute calls, the last returning no token.
            do {
                FileList files = request.execute();
                if (files == null) {
                    SimpleLog.errorLog(TAG, "fileList is null at executeGetList");
                    throw new KMAppNetworkException();
                }

                // Entries are turned into items in the order Drive returns them, page after page.
                List<File> entries = files.getItems();
                for (int i = 0, n = entries.size(); i<n; ++i) {
                    File file = entries.get(i);
                    if (file == null) {
                        SimpleLog.errorLog(TAG, "file is null at executeGetList");
                        throw new KMAppNetworkException();
                    } else {
                        String mimeType = file.getMimeType();
                        if (mimeType == null) {
                            SimpleLog.errorLog(TAG, "mimeType is null at executeGetList");
                            throw new KMAppNetworkException();
                        } else if (!mimeType.equals("application/vnd.google-apps.form")) {
                            DownloadItem data = createData(file);
                            list.add(data);
                        }
                    }
                }
                request.setPageToken(files.getNextPageToken());
            } while (request.getPageToken() != null && request.getPageToken().length() > 0);
        } catch (GoogleJsonResponseException e) {
            int statusCode = e.getStatusCode();
            if (statusCode == 401) {
                throw new KMAppGoogleDocsTokenInvalidException();
            }
            SimpleLog.errorLog(TAG, "getDriveList failed StatusCode:" + statusCode);
            throw new KMAppNetworkException();
        } catch (IOException e) {
            e.printStackTrace();
            throw new KMAppNetworkException();
        }

        return list;
    }

    /**
     * Returns null for a folder made with only the constructor, such as the top folder.
     */
    @Override
    public Folder openParent() {
        SimpleLog.debugLog(TAG, "getParent In");
        SimpleLog.debugLog(TAG, "getParent Out End");
        return mParent;
    }

    /**
     * No state is cached here, so there is nothing to reload.
     */
    @Override
    public void refresh() {
        // refreshなし
    }

    /**
     * Logs only; no listing is kept between calls.
     */
    @Override
    public void clearCache() {
        SimpleLog.debugLog(TAG, "send In");

        SimpleLog.debugLog(TAG, "send Out End");
    }

    /**
     * A folder whose id is "root" shows the localized root label from resources; any other folder
     * shows its Drive title.
     */
    @Override
    public String getName2() {
        SimpleLog.debugLog(TAG, "getName In");
        String name;
        if ("root".equals(mId)) {
            name = ResourceUtil.getStringFromResourceId(R.string.saas_googledocs_rootfolder);
        } else {
            name = mTitle;
        }
        SimpleLog.debugLog(TAG, "getName Out End");
        return name;
    }

    /**
     * Always true; getSubEntries relies on this flag to cast folder items to GoogleDocsFolder.
     */
    @Override
    public boolean isFolder() {
        SimpleLog.debugLog(TAG, "isGroup In");
        SimpleLog.debugLog(TAG, "isGroup Out End");
        return true;
    }

    /**
     * 指定したファイルからデータを作成する。
     * 
     * @param file ファイル
     * @return 生成されたデータ
     */
    private DownloadItem createData(File file) {
        // The MIME type decides the item class. Folders get id, date, parent and path. Files also
        // get kind, MIME type and size. For files where needsConversion() is true, the download
        // URL is swapped for the PDF export link. A missing modified date leaves the timestamp at
        // 0.
        SimpleLog.debugLog(TAG, "createData In");
        DownloadItem data = null;
        long now = 0;
        String mimeType = file.getMimeType();
        String title = file.getTitle();
        String id = file.getId();
        String downloadUrl = file.getDownloadUrl();
        DateTime dateTime = file.getModifiedDate();
        if (dateTime != null) {
            // The DateTime is turned into a string and parsed back with this pattern by
            // AppUtility.convertDateStringToUtc.
            now = AppUtility.convertDateStringToUtc(dateTime.toString(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true);
        } else {
            SimpleLog.errorLog(TAG, "dateTime is null at createData");
        }
        if (mimeType != null && mimeType.equals("application/vnd.google-apps.folder")) {
            GoogleDocsFolder gdf = new GoogleDocsFolder(mGoogleDocs);
            data = gdf;
            // The child's display name builds on this folder's getId(), so the display path grows
            // by one title per level.
            gdf.setDisplayName(this.getId() + "/" + title);
            gdf.setTitle(title);
            gdf.setId3(id);
            gdf.setLastUpdate(now);
            gdf.setParent(this);
            gdf.setAbsolutePath(mAbsolutePath + "/" + id);

        }
        else
        {
            GoogleDocsFile gdf = new GoogleDocsFile(mGoogleDocs, this);
            data = gdf;
            gdf.setDisplayName(title);
            gdf.setTitle(title);
            gdf.setId2(id);
            gdf.setKind(file.getKind());
            gdf.setMimeType(mimeType);
            // Files that need conversion take no size from Drive. Their URL becomes the
            // "application/pdf" entry of exportLinks, which is null when Drive offers no PDF
            // export; with no exportLinks the original downloadUrl is kept.
            if (!gdf.needsConversion()) {
                if (file.getFileSize() != null) {
                    gdf.setSize(file.getFileSize().longValue());
                }
            } else {
                if (file.getExportLinks() != null) {
                    downloadUrl = file.getExportLinks().get("application/pdf");
                }
            }
            gdf.setLastUpdate(now);
            gdf.setDownloadUrl(downloadUrl);
            gdf.setAbsolutePath(mAbsolutePath + "/" + id);
        }

        SimpleLog.debugLog(TAG, "createData Out End");
        return data;
    }

    /**
     * Returns mId and mTitle joined by AppUtility.joinLengthPrefixed; getDriveList compares these
     * strings to drop duplicate shared entries.
     */
    @Override
    public String getDescription() {
        SimpleLog.debugLog(TAG, "toParam In");
        String param = AppUtility.joinLengthPrefixed(new String[] {mId, mTitle});
        SimpleLog.debugLog(TAG, "toParam Out End");
        return param;
    }

    /**
     * Always walks the whole subtree through getAllSubEntries, whatever recursive is set to. Only
     * the first search word is used, as a case-insensitive substring, so {"rep"} matches "Q3
     * Report.pdf". An empty searchWords array gives an empty result.
     */
    @Override
    public List<DownloadItem> searchChildren(String[] searchWords,
                                             boolean recursive,
                                             Handler handler) {
        SimpleLog.debugLog(TAG, "wordSearch In");
        List<DownloadItem> searchList = new ArrayList<DownloadItem>();
        List<DownloadItem> list = getAllSubEntries();

        if (list != null) {
            // 全要素取得後に名前でフィルタリング
            if (searchWords.length > 0) {
                String keep = searchWords[0].toLowerCase();
                for (DownloadItem entry : list) {
                    try {
                        String name = entry.getName2().toLowerCase();
                        if (name.contains(keep)) {
                            searchList.add(entry);
                        }
                    } catch (KMAppException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        SimpleLog.debugLog(TAG, "wordSearch Out End");
        return searchList;
    }

    /*
     * サブエントリーを再帰的に全取得する。
     * (注意)エントリーに対し通信を行うため、ネットワークコストは高い。非同期実行すること!!
     */
    private ArrayList<DownloadItem> getAllSubEntries() {
        // One request per folder in the subtree, so a deep tree means many sequential network
        // calls on the calling thread.
        SimpleLog.debugLog(TAG, "getAllSubEntries In");
        ArrayList<DownloadItem> list = new ArrayList<DownloadItem>();
        getSubEntries(list);
        SimpleLog.debugLog(TAG, "getAllSubEntries Out End");
        return list;
    }

    /*
     * サブエントリーを再帰的に取得する。
     * (注意)エントリーに対し通信を行うため、ネットワークコストは高い。
     * 非同期実行で使うこと!!
     * 
     * @param list 対象リスト
     */
    private void getSubEntries(ArrayList<DownloadItem> list) {
        // Depth-first: all children of this folder are appended before descending into each child
        // folder in list order. A KMAppException from one folder's listing is printed and that
        // folder's subtree is skipped, while its siblings are still visited.
        SimpleLog.debugLog(TAG, "getSubEntries In");
        if (list != null) {
            try {
                List<DownloadItem> children = listChildren(null, null);
                if (children != null) {
                    list.addAll(children);
                    for (DownloadItem data: children) {
                        if (data.isFolder()) {
                            // The cast holds for folders built by createData, which makes a
                            // GoogleDocsFolder for every Drive folder MIME type.
                            GoogleDocsFolder gdf = (GoogleDocsFolder)data;
                            gdf.getSubEntries(list);
                        }
                    }
                }
            } catch (KMAppException e) {
                e.printStackTrace();
            }
        }
        SimpleLog.debugLog(TAG, "getSubEntries Out End");
    }

    /**
     * Makes no request and leaves the title unchanged.
     */
    @Override
    public void rename(String name) throws KMAppException,
                                           KMAppDataAlreadyExist {
        SimpleLog.debugLog(TAG, "rename In");

        
        SimpleLog.debugLog(TAG, "rename Out End");
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean isRemovable() throws KMAppException {
        SimpleLog.debugLog(TAG, "delete In");

        
        boolean result = false;
        SimpleLog.debugLog(TAG, "delete Out End");
        return result;
    }

    /**
     * Returns the storage name from the shared service, or null when no service is set.
     */
    @Override
    public String getParentPath() throws KMAppException {
        SimpleLog.debugLog(TAG, "getStorageName In");
        String name = null;
        if (mGoogleDocs != null) {
            name = mGoogleDocs.getStorageName();
        }
        SimpleLog.debugLog(TAG, "getStorageName Out End");
        return name;
    }

    /**
     * Returns the display path built by the parent, or the localized root label when the id is
     * "root".
     */
    @Override
    public String getId() {
        SimpleLog.debugLog(TAG, "getDisplayName In");
        String name;
        if ("root".equals(mId)) {
            name = ResourceUtil.getStringFromResourceId(R.string.saas_googledocs_rootfolder);
        } else {
            name = mDisplayName;
        }
        SimpleLog.debugLog(TAG, "getDisplayName Out End");
        return name;
    }

    public void setDisplayName(String displayName) {
        SimpleLog.debugLog(TAG, "setDisplayName In");
        mDisplayName = displayName;
        SimpleLog.debugLog(TAG, "setDisplayName Out End");
    }

    /**
     * Wraps doSend with one token refresh and retry, as listChildren does. If the refresh fails,
     * the token exception is rethrown.
     */
    @Override
    public void send(ItemVisitor
                                  changeListener) throws KMAppException {
        SimpleLog.debugLog(TAG, "send In");
        try {
            doSend(changeListener);
        } catch (KMAppGoogleDocsTokenInvalidException e) {
            if (!mGoogleDocs.refreshToken2()) {
                SimpleLog.errorLog(TAG, "refreshToken() failed at send");
                throw e;
            }
            doSend(changeListener);
        } finally {
            mGoogleDocs.release();
        }
        SimpleLog.debugLog(TAG, "send Out End");
    }

    /**
     * GoogleDocsフォルダ作成
     * 
     * @param changeListener
     * @throws KMAppException
     */
    private void doSend(ItemVisitor changeListener) throws KMAppException {
        // Creates this folder on Drive from mTitle. When the call succeeds, the parent copies the
        // returned metadata into this object. It must run before getChild or getSubFolder on this
        // folder, since they take mId as the upload parent.
        SimpleLog.debugLog(TAG, "doSend In");
        File insertFile = new File();
        insertFile.setTitle(mTitle);
        insertFile.setMimeType("application/vnd.google-apps.folder");
        if (mParent == null) {
            SimpleLog.errorLog(TAG, "mParent is null at doSend");
            throw new KMAppNetworkException();
        }
        String parentid = mParent.getId2();
        // When the parent's id is "root" or null, no parent reference is sent, so Drive places the
        // new folder at the account root.
        if (parentid != null && !parentid.equals("root")) {
            insertFile.setParents(Arrays.asList(new ParentReference().setId(parentid)));
        }

        if (mGoogleDocs == null) {
            SimpleLog.errorLog(TAG, "mGoogleDocs is null at doSend");
            throw new KMAppNetworkException();
        }
        Drive.Files files = mGoogleDocs.getDriveFiles();
        if (files == null) {
            SimpleLog.errorLog(TAG, "files is null at doSend");
            throw new KMAppNetworkException();
        }
        try {
            Drive.Files.Insert insert = files.insert(insertFile);
            if (insert == null) {
                SimpleLog.errorLog(TAG, "insert is null at doSend   parentId:" + parentid + " mTitle:" + mTitle);
                throw new KMAppNetworkException();
            }
            File resultFile = insert.execute();
            // Without this step mId would stay null, and later uploads into the new folder would
            // carry no parent id.
            mParent.setFolderEntryData(resultFile, this);

        } catch (GoogleJsonResponseException e) {
            int statusCode = e.getStatusCode();
            // Same status mapping as executeGetList: 401 lets send refresh and retry; anything
            // else is a network failure.
            if (statusCode == 401) {
                throw new KMAppGoogleDocsTokenInvalidException();
            }
            SimpleLog.errorLog(TAG, "doSend failed StatusCode:" + statusCode + " parentId:" + parentid + " mTitle:" + mTitle);
            throw new KMAppNetworkException();
        } catch (IOException e) {
            e.printStackTrace();
            SimpleLog.errorLog(TAG, "IOException at doSend   parentId:" + parentid + " mTitle:" + mTitle);
            throw new KMAppNetworkException();
        } finally {
            mGoogleDocs.release();
        }

        SimpleLog.debugLog(TAG, "doSend Out End");
    }

    /**
     * Always returns false without contacting Drive.
     */
    @Override
    public boolean removeChild(String name) throws KMAppException {
        SimpleLog.debugLog(TAG, "KMAppGoogleDocsFolder In");
        
        boolean result = false;
        SimpleLog.debugLog(TAG, "KMAppGoogleDocsFolder Out End");
        return result;
    }

    /**
     * Only a node of type 1 (folder) is handled; any other type returns with no work and no error.
     * The whole tree is attempted first. Then, if any name failed, a single
     * KMAppFolderUploadException carries all of them.
     */
    @Override
    public void uploadFolder(Handler handler,
                                 FileNode structure) throws KMAppException {
        SimpleLog.debugLog(TAG, "uploadFolder In");
        // type 1: フォルダ
        if (structure.type == 1) {
            ArrayList<String> expList = new ArrayList<String>();
            uploadFolder(handler, structure, expList);
            if (expList != null && expList.size() > 0) {
                throw new KMAppFolderUploadException(expList);
            }
            SimpleLog.debugLog(TAG, "uploadFolder Out End");
        }
    }

    /**
     * フォルダアップロード
     * 
     * @param handler
     * @param folder
     * @param expList
     */
    public void uploadFolder(Handler handler,
                                 FileNode folder,
                                 ArrayList<String> expList) {
        // Creates this node's folder inside the current folder. When that fails, the subtree is
        // skipped and only the folder's own name is recorded. For A{b.pdf, C{d.pdf}}: A is
        // created, b.pdf is uploaded into A, C is created in A, and d.pdf is uploaded into C.
        SimpleLog.debugLog(TAG, "uploadFolder In");

        DownloadItem data = createNode(folder, expList);
        final GoogleDocsFolder group;
        if (data instanceof GoogleDocsFolder) {
            group = (GoogleDocsFolder)data;
        } else {
            group = null;
        }

        if (group != null) {
            // ファイル一覧取得 (type -1: 対象外, 1: フォルダ, その他: ファイル)
            List<FileNode> list = folder.children;
            for (FileNode item: list) {
                // Type -1 children are excluded, type 1 recurses with the new folder as target,
                // and every other type is uploaded as a file into it.
                if (item.type != -1) {
                    if (item.type == 1) {
                        group.uploadFolder(handler, item, expList);
                    } else {
                        group.createNode(item, expList);
                    }
                }
            }

            SimpleLog.debugLog(TAG, "uploadFolder Out End");
        }
    }

    /**
     * Node生成
     * 
     * @param node ノード
     * @param expList 失敗したノード名のリスト
     * @return 生成されたデータ (失敗時はnull)
     */
    public DownloadItem createNode(FileNode node, ArrayList<String> expList) {
        // Failures are never thrown from here. The node's name is appended to expList, if both are
        // non-null, and null is returned, so the caller can go on with siblings.
        SimpleLog.debugLog(TAG, "createNode In");
        DownloadItem data;
        if (node.type == 1) {
            try {
                Folder subFolder = getSubFolder(node.name);
                data = subFolder;
                // send(null) creates the folder on Drive and stores the new id, which the
                // recursive upload needs as parent.
                subFolder.send(null);
            } catch (KMAppException e) {
                if (expList != null && node.name != null) {
                    expList.add(node.name);
                }
                data = null;
            }
        } else {
            try {
                java.io.File file = new java.io.File(node.path);
                // Missing or zero-length local files count as failures and are never sent.
                if (!file.exists() || file.length() <= 0) {
                    throw new KMAppException();
                }

                DownloadableFile downloadData = (DownloadableFile)getChild(node.name);
                data = downloadData;
                // The local path must be set before startDownload is called on the new item.
                downloadData.setLocalPath(node.path);
                downloadData.startDownload(null);
            } catch (KMAppException e) {
                if (expList != null && node.name != null) {
                    expList.add(node.name);
                }
                data = null;
            }
        }
        SimpleLog.debugLog(TAG, "createNode Out End");
        return data;
    }

    /**
     * GoogleDocsフォルダデータを変更する。
     * 
     * @param file ファイル
     * @param group フォルダ
     */
    private void setFolderEntryData(File file, GoogleDocsFolder group) {
        // Called on the parent, with group as the newly created folder. Drive's returned title
        // replaces the local one, and the display name is rebuilt from this folder's getId().
        SimpleLog.debugLog(TAG, "setFolderEntryData In");
        group.setDisplayName(this.getId() + "/" + file.getTitle());
        group.setTitle(file.getTitle());
        group.setId3(file.getId());
        DateTime dateTime = file.getModifiedDate();
        long now = 0;
        if (dateTime != null) {
            now = AppUtility.convertDateStringToUtc(dateTime.toString(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", true);
        } else {
            SimpleLog.errorLog(TAG, "dateTime is null at setFolderEntryData");
        }
        group.setLastUpdate(now);
        group.setParent(this);
        SimpleLog.debugLog(TAG, "setFolderEntryData Out End");
    }

    /**
     * Retries doDeleteNode once after a successful token refresh; doDeleteNode does its own
     * release.
     */
    @Override
    public void deleteNode(Handler handler) throws KMAppException {
        SimpleLog.debugLog(TAG, "deleteNode In");
        try {
            doDeleteNode();
        } catch (KMAppGoogleDocsTokenInvalidException e) {
            if (!mGoogleDocs.refreshToken2()) {
                SimpleLog.errorLog(TAG, "refreshToken() failed at deleteNode");
                throw e;
            }
            doDeleteNode();
        }
        SimpleLog.debugLog(TAG, "deleteNode Out End");
    }

    /**
     * 削除リクエスト
     * 
     * @throws KMAppGoogleDocsTokenInvalidException
     * @throws KMAppNetworkException
     */
    private void doDeleteNode() throws KMAppGoogleDocsTokenInvalidException, KMAppNetworkException {
        SimpleLog.debugLog(TAG, "doDeleteNode In");
        if (mGoogleDocs == null) {
            SimpleLog.errorLog(TAG, "mGoogleDocs is null at doDeleteNode");
            throw new KMAppNetworkException();
        }
        Drive.Files files = mGoogleDocs.getDriveFiles();
        if (files == null) {
            SimpleLog.errorLog(TAG, "files is null at doDeleteNode");
            throw new KMAppNetworkException();
        }
        try {
            // Drive's trash call moves the entry by its id to the trash instead of deleting it for
            // good.
            Drive.Files.Trash trash = files.trash(mId);
            if (trash == null) {
                SimpleLog.errorLog(TAG, "trash is null at doDeleteNode   mId:" + mId + " mTitle:" + mTitle);
                throw new KMAppNetworkException();
            }
            trash.execute();
        } catch (GoogleJsonResponseException e) {
            int statusCode = e.getStatusCode();
            // A 401 lets deleteNode refresh and retry; other status codes become
            // KMAppNetworkException.
            if (statusCode == 401) {
                throw new KMAppGoogleDocsTokenInvalidException();
            }
            SimpleLog.errorLog(TAG, "doDeleteNode failed StatusCode:" + statusCode + " mId:" + mId + " mTitle:" + mTitle);
            throw new KMAppNetworkException();
        } catch (IOException e) {
            e.printStackTrace();
            SimpleLog.errorLog(TAG, "IOException at doDeleteNode   mId:" + mId + " mTitle:" + mTitle);
            throw new KMAppNetworkException();
        } finally {
            mGoogleDocs.release();
        }
        SimpleLog.debugLog(TAG, "doDeleteNode Out End");
    }

    /**
     * Always null.
     */
    @Override
    public String getFolderPath() {
        SimpleLog.debugLog(TAG, "getFolderPath In");
        SimpleLog.debugLog(TAG, "getFolderPath Out End");
        return null;
    }

    /**
     * Returns mAbsolutePath, the id chain set by the parent's createData.
     */
    @Override
    public String getMimeType() {
        SimpleLog.debugLog(TAG, "getAbsolutePath In");
        SimpleLog.debugLog(TAG, "getAbsolutePath Out End");
        return mAbsolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        SimpleLog.debugLog(TAG, "setAbsolutePath In");
        mAbsolutePath = absolutePath;
        SimpleLog.debugLog(TAG, "setAbsolutePath Out End");
    }

    /**
     * Always 0.
     */
    @Override
    public long getSize2() throws KMAppException {
        SimpleLog.debugLog(TAG, "getSize In");
        SimpleLog.debugLog(TAG, "getSize Out End");
        return 0L;
    }

    /**
     * Returns 0 when Drive sent no modified date or the value was never set.
     */
    @Override
    public long getModifiedTime() throws KMAppException {
        SimpleLog.debugLog(TAG, "getUpdateDate In");
        SimpleLog.debugLog(TAG, "getUpdateDate Out End");
        return mLastUpdate;
    }

    /**
     * Always returns false without contacting Drive.
     */
    @Override
    public boolean moveTo(String srcAbsolutePath,
                           String dstAbsolutePath) throws KMAppException {
        SimpleLog.debugLog(TAG, "copy In");
        boolean ret = false;
        SimpleLog.debugLog(TAG, "copy Out End");
        return ret;
    }

}
