/*
 * Represents one folder of the storage service as a Folder node in the app's storage browser. Its
 * path, title, display name, absolute path and parent link are filled in through setters by
 * whoever creates it. Listing and search go through the owning LightStorage's client. They first
 * make sure the token is valid, and if the client returns -4 they refresh the token and retry
 * once. Server entries come back as FileEntry objects and are turned into child folder and file
 * nodes whose paths are built from this folder's path. Most other Folder operations here only log
 * and return a fixed value.
 */
package eu.sellalin.ineoprint.ui.storage.lightstorage;

import android.os.Handler;
import android.text.TextUtils;

import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.FileNode;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.ItemVisitor;
import eu.sellalin.ineoprint.ui.storage.StorageMarker;
import eu.sellalin.ineoprint.ui.log.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class LightStorageFolder implements Folder {

	/**
	 * Owning storage; it supplies the auth token and the client for listing and search, and is
	 * passed on to every child node.
	 */
	LightStorage lightStorage = null;

	/**
	 * Parent folder, null until setParent is called; buildNodeList sets it for each child folder,
	 * and openParent returns it.
	 */
	LightStorageFolder folder = null;

	private String title = null;

	/**
	 * Server path of this folder; the value / is the only one joined to a child name without
	 * adding a slash. It must be set before listing, searching or getChild.
	 */
	private String folderPath = null;

	private long updateDate = 0;

	private String displayName = null;
	
	/**
	 * Set through setAbsolutePath and returned by getMimeType.
	 */
	private String absolutePath = null;

	/**
	 * Stores only the storage; the path, names and parent must be set through the setters before
	 * this node can list or search.
	 */
	public LightStorageFolder(LightStorage lightStorage) {
		SimpleLog.debugLog("KMAppLightStorageFolder",
				"KMAppLightStorageFolder In");
		this.lightStorage = lightStorage;
		SimpleLog.debugLog("KMAppLightStorageFolder",
				"KMAppGoogleDocsFolder Out End");
	}

	@Override
	// リソースのファイル名を返す
	public String getName2() throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "getName In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "getName Out End");
		return title;
	}

	@Override
	// リソースがフォルダかどうか
	public boolean isFolder() throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "isGroup In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "isGroup Out End");
		return true;
	}

	@Override
	// 名前変更(非対応)
	public void rename(String newName) throws KMAppException,
			KMAppDataAlreadyExist {
		SimpleLog.debugLog("KMAppLightStorageFolder", "rename In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "rename Out End");
	}

	@Override
	// 削除(非対応)
	public boolean isRemovable() throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "delete In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "delete Out End");
		return false;
	}

	@Override
	// フォルダパスを返す
	public String getDescription() throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "toParam In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "toParam Out End");
		return folderPath;
	}

	@Override
	// ストレージ名を返す
	public String getParentPath() throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "getStorageName In");
		String name = null;
		// Returns null when the constructor received no storage.
		if (lightStorage != null) {
			name = lightStorage.getStorageName();
		}
		SimpleLog.debugLog("KMAppLightStorageFolder", "getStorageName Out End");
		return name;
	}

	@Override
	public String getId() {
		// For folders built by buildNodeList, the display name equals the full folder path, for
		// example /docs/sub.
		SimpleLog.debugLog("KMAppLightStorageFolder", "getDisplayName In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "getDisplayName Out End");
		// 表示名を返す
		return displayName;
	}

	@Override
	// 処理キャンセル(非対応)
	public void refresh() {
		SimpleLog.debugLog("KMAppLightStorageFolder", "cancelRequest In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "cancelRequest Out End");
	}

	@Override
	// ノード移動(非対応)
	public boolean removeChild(String childPath) throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "move In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "move Out End");
		return false;
	}

	@Override
	// ノードの絶対パスを返す
	public String getMimeType() {
		SimpleLog.debugLog("KMAppLightStorageFolder", "getAbsolutePath In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "getAbsolutePath Out End");
		return absolutePath;
	}

	@Override
	// ノードサイズ獲得(非対応)
	public long getSize2() throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "getSize In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "getSize Out End");
		return 0;
	}

	@Override
	// ノード更新日獲得
	public long getModifiedTime() throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "getUpdateDate In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "getUpdateDate Out End");
		return updateDate;
	}

	@Override
	// ノードコピー(非対応)
	public boolean moveTo(String idOridPath, String newPath)
			throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "copy In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "copy Out End");
		return false;
	}

	@Override
	// ノードリスト取得
	public List<DownloadItem> listChildren(StorageMarker pageMarker, Handler handler)
			throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "getList In");
		ArrayList<DownloadItem> gNodeList = new ArrayList<DownloadItem>();
		// Each failed precondition throws a plain KMAppException before any network call; the list
		// built above is returned only on success.
		if (lightStorage == null) {
			SimpleLog
					.errorLog("KMAppLightStorageFolder",
							"mLightStorage is null at getList");
			throw new KMAppException();
		}
		// The same AuthToken object is passed both to the token check and to the listing call in
		// doGetList.
		AuthToken authInfo = lightStorage.getAuthInfo();
		if (authInfo == null) {
			SimpleLog.errorLog("KMAppLightStorageFolder",
					"authInfo is null at getList");
			throw new KMAppException();
		}
		if (folderPath == null) {
			SimpleLog.errorLog("KMAppLightStorageFolder",
					"mFolderPath is null at getList");
			throw new KMAppException();
		}

		// A result of 0 returns the filled list, and -3 becomes KMAppNetworkException. Every other
		// code, including a -4 still present after the retry, becomes KMAppException.
		int ret = doGetList(authInfo, folderPath, gNodeList);
		switch (ret) {
		case 0:
			break;
		case -3:
			SimpleLog.errorLog("KMAppLightStorageFolder",
					"doGetList is ER_NETWORK at getList");
			throw new KMAppNetworkException();
		default:
			SimpleLog
					.errorLog("KMAppLightStorageFolder",
							"doGetList is KMAppException at getList");
			throw new KMAppException();
		}

		SimpleLog.debugLog("KMAppLightStorageFolder", "getList Out End");
		return gNodeList;
	}

	@Override
	// 親のフォルダ取得
	public Folder openParent() throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "getParent In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "getParent Out End");
		// Returns null until setParent has been called on this node.
		return folder;
	}

	@Override
	// ノードデータ新規作成
	public DownloadItem getChild(String name) throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "createNewData In");
		// Builds a file node for a new child name without any server call, and the node is not
		// added to any list. Unlike nodes from buildNodeList, it gets no absolute path, size, date
		// or MIME type.
		if (name == null) {
			SimpleLog.errorLog("KMAppLightStorageFolder",
					"name is null at createNewData");
			throw new KMAppException();
		}
		LightStorageFile fileNode = null;
		fileNode = new LightStorageFile(lightStorage, this);
		fileNode.setTitle(name);
		// Under / the name a.pdf gives /a.pdf, and under /docs it gives /docs/a.pdf; the display
		// name and file path always come out identical.
		fileNode.setDisplayName(folderPath.equals("/") ? folderPath + name : folderPath + "/" + name);
		if (folderPath.equals("/")) {
			fileNode.setFilePath(folderPath + name);
		} else {
			fileNode.setFilePath(folderPath + "/" + name);
		}
		SimpleLog.debugLog("KMAppLightStorageFolder", "createNewData Out End");
		return fileNode;
	}

	@Override
	// フォルダ新規作成(未対応)
	public Folder getSubFolder(String title) throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "createNewGroup In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "createNewGroup Out End");
		return null;
	}

	@Override
	// 送信(非対応)
	public void clearCache() throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "send In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "send Out End");
	}

	@Override
	// 送信(非対応)
	public void send(ItemVisitor onChangeListener)
			throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "send In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "send Out End");
	}

	@Override
	// ノード名検索
	public List<DownloadItem> searchChildren(String[] queryWords,
			boolean isPerfectMatch, Handler handler) throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "wordSearch In");
		ArrayList<DownloadItem> gNodeList = new ArrayList<DownloadItem>();
		if (lightStorage == null) {
			SimpleLog.errorLog("KMAppLightStorageFolder",
					"mLightStorage is null at wordSearch");
			throw new KMAppException();
		}
		AuthToken authInfo = lightStorage.getAuthInfo();
		if (authInfo == null) {
			SimpleLog.errorLog("KMAppLightStorageFolder",
					"authInfo is null at wordSearch");
			throw new KMAppException();
		}
		// Only queryWords[0] is used, so an empty array throws ArrayIndexOutOfBoundsException
		// there. Further words, isPerfectMatch and handler are not read.
		if (queryWords == null) {
			SimpleLog.errorLog("KMAppLightStorageFolder",
					"words is null at wordSearch");
			throw new KMAppException();
		}

		String searchWord = queryWords[0];
		if (TextUtils.isEmpty(searchWord)) {
			SimpleLog.errorLog("KMAppLightStorageFolder",
					"searchWord is null at wordSearch");
			throw new KMAppException();
		}
		if (folderPath == null) {
			SimpleLog.errorLog("KMAppLightStorageFolder",
					"mFolderPath is null at wordSearch");
			throw new KMAppException();
		}

		// Uses the same mapping as listChildren: 0 returns the list, -3 becomes a network
		// exception, and any other code becomes KMAppException.
		int ret = doWordSearch(authInfo, folderPath, searchWord, gNodeList);
		switch (ret) {
		case 0:
			break;
		case -3:
			SimpleLog.errorLog("KMAppLightStorageFolder",
					"doWordSearch is ER_NETWORK at wordSearch");
			throw new KMAppNetworkException();
		default:
			SimpleLog
					.errorLog("KMAppLightStorageFolder",
							"doWordSearch is KMAppException at wordSearch");
			throw new KMAppException();
		}

		SimpleLog.debugLog("KMAppLightStorageFolder", "wordSearch Out End");
		return gNodeList;
	}

	@Override
	// フォルダアップロード(未対応)
	public void uploadFolder(Handler saveHandler, FileNode gNode)
			throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "uploadFolder In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "uploadFolder Out End");
	}

	@Override
	// ノード削除(未対応)
	public void deleteNode(Handler saveHandler) throws KMAppException {
		SimpleLog.debugLog("KMAppLightStorageFolder", "deleteNode In");

		SimpleLog.debugLog("KMAppLightStorageFolder", "deleteNode Out End");
	}

	@Override
	// フォルダパスを返す
	public String getFolderPath() {
		SimpleLog.debugLog("KMAppLightStorageFolder", "getFolderPath In");
		SimpleLog.debugLog("KMAppLightStorageFolder", "getFolderPath Out End");
		return folderPath;
	}

	// 表示名を保存する
	public void setDisplayName(String displayName) {
		SimpleLog.debugLog("KMAppLightStorageFolder", "setDisplayName In");
		this.displayName = displayName;
		SimpleLog.debugLog("KMAppLightStorageFolder", "setDisplayName Out End");
	}

	// ファイル名を保存する
	public void setTitle(String title) {
		SimpleLog.debugLog("KMAppLightStorageFolder", "setTitle In");
		this.title = title;
		SimpleLog.debugLog("KMAppLightStorageFolder", "setTitle Out End");
	}

	// フォルダパスを保存する
	public void setFolderPath(String folderPath) {
		SimpleLog.debugLog("KMAppLightStorageFolder", "setFolderPath In");
		this.folderPath = folderPath;
		SimpleLog.debugLog("KMAppLightStorageFolder", "setFolderPath Out End");
	}

	// ノードデータ追加
	private List<DownloadItem> buildNodeList(ArrayList<FileEntry> list) {
		// Turns server entries into nodes; a null list gives an empty result. Folders get this
		// folder as their parent. Files get the date, size and MIME type. The display, folder or
		// file, and absolute paths of both all share the same separator rule.
		SimpleLog.debugLog("KMAppLightStorageFolder", "addList In");
		LightStorageFolder gFolderNode = null;
		LightStorageFile fileNode = null;

		List<DownloadItem> gNodeList = new ArrayList<DownloadItem>();
		if (list != null) {
			int length = list.size();
			for (int index = 0; index < length; index++) {
				String folderName = list.get(index).name;
				boolean isFile = list.get(index).isFile;
				int fileSize = list.get(index).size;
				long updateDate = list.get(index).lastModified;
				if (!isFile) {
					// Each child folder shares this storage, so it can later list itself with the
					// same token and client.
					gFolderNode = new LightStorageFolder(lightStorage);
					gFolderNode.setTitle(folderName);
					// At the root, / and docs join to /docs; below it, /a and docs join to
					// /a/docs. The display name, folder path and absolute path all get that same
					// value.
					if (folderPath.equals("/")) {
						gFolderNode.setDisplayName(folderPath + folderName);
						gFolderNode.setFolderPath(folderPath + folderName);
						gFolderNode.setAbsolutePath(folderPath + folderName);
					} else {
						gFolderNode.setDisplayName(folderPath + "/"
								+ folderName);
						gFolderNode.setFolderPath(folderPath + "/" + folderName);
						gFolderNode.setAbsolutePath(folderPath + "/" + folderName);
					}
					// This link is what openParent on the child returns.
					gFolderNode.setParent(this);
					gNodeList.add(gFolderNode);
				} else {
					// This folder is passed to the file constructor, while the date, size and MIME
					// type come from the server entry.
					fileNode = new LightStorageFile(lightStorage, this);
					fileNode.setTitle(folderName);
					fileNode.setUpdateDate(updateDate);
					fileNode.setSize(fileSize);
					fileNode.setMimeType(AppUtility
							.getMimeTypeFromPath(folderPath + folderName));
					// The same separator rule as for folders applies: /docs and a.pdf give
					// /docs/a.pdf for the display name, file path and absolute path.
					if (folderPath.equals("/")) {
						fileNode.setDisplayName(folderPath + folderName);
						fileNode.setFilePath(folderPath + folderName);
						fileNode.setAbsolutePath(folderPath + folderName);
					} else {
						fileNode.setDisplayName(folderPath + "/" + folderName);
						fileNode.setFilePath(folderPath + "/" + folderName);
						fileNode.setAbsolutePath(folderPath + "/" + folderName);
					}
					gNodeList.add(fileNode);
				}
			}
		}
		SimpleLog.debugLog("KMAppLightStorageFolder", "addList Out End");
		return gNodeList;
	}

	// ノードリスト取得(認証エラー時はトークンを更新して再試行)
	private int doGetList(AuthToken authInfo, String folderPath,
			List<DownloadItem> list) {
		SimpleLog.debugLog("KMAppLightStorageFolder", "doGetList In");
		int result = -12;
		ArrayList<FileEntry> getList = new ArrayList<FileEntry>();
		LightStorageClient accessHelper = lightStorage.getAccessHelper();
		// The first check does not force a refresh. If it fails, its code is returned as is and
		// the caller's list stays untouched.
		result = lightStorage.ensureValidToken(authInfo, false);
		if (result == 0) {
			result = accessHelper.listFolder(authInfo, folderPath, getList);
			// Only -4 triggers a forced refresh with true and a single repeat of the listing; any
			// other failure code is returned without a retry.
			if (result == -4) {
				result = lightStorage.ensureValidToken(authInfo, true);
				if (result == 0) {
					result = accessHelper
							.listFolder(authInfo, folderPath, getList);
				}
			}
			// Nodes are appended to the caller's list only on final success, so after any failure
			// the list is left as it was passed in.
			if (result == 0) {
				list.addAll(buildNodeList(getList));
			}
			SimpleLog.debugLog("KMAppLightStorageFolder", "doGetList Out End");
		}
		return result;
	}

	// ファイル検索(認証エラー時はトークンを更新して再試行)
	private int doWordSearch(AuthToken authInfo, String folderPath,
			String searchWord, List<DownloadItem> list) {
		SimpleLog.debugLog("KMAppLightStorageFolder", "doWordSearch In");
		int result = -12;
		ArrayList<FileEntry> searchList = new ArrayList<FileEntry>();
		LightStorageClient accessHelper = lightStorage.getAccessHelper();
		// Uses the same token steps as doGetList: an unforced check, then a forced refresh and one
		// repeat of the search, but only when it returns -4.
		result = lightStorage.ensureValidToken(authInfo, false);
		if (result == 0) {
			result = accessHelper.searchFiles(authInfo, folderPath, searchWord,
					searchList);
			if (result == -4) {
				result = lightStorage.ensureValidToken(authInfo, true);
				if (result == 0) {
					result = accessHelper.searchFiles(authInfo, folderPath,
							searchWord, searchList);
				}
			}
			// Results reach the caller's list only when the final search returns 0.
			if (result == 0) {
				list.addAll(buildNodeList(searchList));
			}
			SimpleLog.debugLog("KMAppLightStorageFolder", "doWordSearch Out End");
		}
		return result;
	}

	// ノード絶対パス保存
	public void setAbsolutePath(String absolutePath) {
		SimpleLog.debugLog("KMAppLightStorageFolder", "setAbsolutePath In");
		this.absolutePath = absolutePath;
		SimpleLog.debugLog("KMAppLightStorageFolder", "setAbsolutePath Out End");
	}

	// 親フォルダ保存
	public void setParent(LightStorageFolder folder) {
		SimpleLog.debugLog("KMAppLightStorageFolder", "setParent In");
		this.folder = folder;
		SimpleLog.debugLog("KMAppLightStorageFolder", "setParent Out End");
	}
}
