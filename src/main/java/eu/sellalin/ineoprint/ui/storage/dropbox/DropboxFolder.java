/*
 * A folder node over a Dropbox entry that lists, searches, creates and deletes folders through the
 * storage's Dropbox API client. Children are built as DropboxFolder or DropboxFile nodes from the
 * entries that come back. uploadFolder copies a local FileNode tree, folder by folder. For each
 * folder it creates the remote folder through resolveUpload, renaming it when the name is taken,
 * then uploads the files and recurses into subfolders. It gathers the names that fail and throws
 * them together as one KMAppFolderUploadException at the end. The display label is rebuilt in
 * setEntry each time the entry is replaced.
 */
package eu.sellalin.ineoprint.ui.storage.dropbox;

import android.os.Handler;
import android.util.Log;

import com.dropbox.client2.DropboxAPI.Entry;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.exception.DropboxException;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppFolderUploadException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.FileNode;
import eu.sellalin.ineoprint.ui.storage.ItemVisitor;
import eu.sellalin.ineoprint.ui.storage.KMAppApplicationBase;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.StorageMarker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Folder node backed by a Dropbox entry. The entry is re-read and replaced by listChildren and by
 * send, which creates the folder on Dropbox.
 */
public class DropboxFolder extends DropboxItem implements Folder {
	// Display label: the root label plus the entry's path (set with the entry).
	private String DisplayName;

	/**
	 * コンストラクタ.<br>
	 * 
	 * @param parent
	 *            親フォルダ情報
	 * @param entry
	 *            ドロップボックスの項目情報
	 */
	public DropboxFolder(DropboxStorage storage, DropboxFolder parent, Entry entry) {
		super(storage, parent, entry);
		// The path is taken from the entry here; the name-only constructor builds it from the
		// parent.
		folderPath = entry.path;
	}

	/**
	 * コンストラクタ.<br>
	 * 
	 * @param parent
	 *            親フォルダ情報
	 * @param name
	 *            フォルダ名称
	 */
	public DropboxFolder(DropboxStorage storage, DropboxFolder parent, String name) {
		super(storage, parent, name);
		// For example, a parent at "/docs" and the name "x" give "/docs/x". No Dropbox call is
		// made until send.
		folderPath = parent.folderPath + "/" + name;
	}

	/**
	 * コンストラクタ.<br>
	 */
	public DropboxFolder(DropboxStorage storage) {
		super(storage);
	}

	@Override
	public String getName2() throws KMAppNetworkException {
		String name;

		// The root entry, "/", is shown with the localised root label instead of its file name.
		if (getEntry().path.equals("/")) {
			name = ResourceUtil
					.getStringFromResourceId(R.string.saas_dropbox_rootfolder);
		} else {
			name = getEntry().fileName();
		}
		return name;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	@Override
	public List<DownloadItem> listChildren(StorageMarker marker, Handler handler) throws KMAppNetworkException {
		List<DownloadItem> children = new ArrayList<DownloadItem>();
		getEntry();
		List<Entry> entries = getEntry().contents;
		try {
			// Fetches fresh metadata with its contents and replaces the stored entry, so the
			// children always come from this call. A DropboxException becomes
			// KMAppNetworkException.
			setEntry(getStorage().getApi().metadata(getEntry().path, 0, null, true, null));
			entries = getEntry().contents;
		} catch (DropboxException e) {
			Log.e("KMAppDropboxFolder",
					"getList_" + e.toString());
			throw new KMAppNetworkException();
		}
		if (null != entries) {
			// 一覧をループして、フォルダとファイルのオブジェクトを生成
			for (Entry entry : entries) {
				// Directories become DropboxFolder nodes and everything else becomes DropboxFile
				// nodes, each with this folder as parent.
				if (entry.isDir == true) {
					children.add(new DropboxFolder(getStorage(), this, entry));
				} else {
					children.add(new DropboxFile(getStorage(), this, entry));
				}
			}
		}
		return children;
	}

	public boolean hasParent() {
		return getParentFolder2() != null;
	}

	@Override
	public Folder openParent() {
		return getParentFolder2();
	}

	@Override
	public DownloadItem getChild(String name) {
		// Builds a node from the name only, with no network call; the file need not exist yet.
		return new DropboxFile(getStorage(), this, name);
	}

	@Override
	public Folder getSubFolder(String name) {
		return new DropboxFolder(getStorage(), this, name);
	}
	@Override
	public void clearCache()
	{
		// Cache data is not used for Dropbox.
		return;
	}

	@Override
	public String getDescription() throws KMAppNetworkException {
		SimpleLog.debugLog("KMAppDropboxFolder", "toParam In");

		SimpleLog.debugLog("KMAppDropboxFolder", "toParam Out End");
		return getEntry().path;
	}

	@Override
	public List<DownloadItem> searchChildren(String[] searchKeyArray, boolean isSubFolderInclude, Handler showSearchResultHandler)
			throws KMAppNetworkException {
		List<DownloadItem> children = new ArrayList<DownloadItem>();
		try {
			// Only the first search key is sent, so the array must hold at least one element.
			// Deleted entries are excluded.
			List<Entry> entries = getStorage().getApi().search(getEntry().path, searchKeyArray[0], 0, false);

			if (entries != null) {
				for (Entry entry : entries) {
					if (entry.isDir) {
						children.add(new DropboxFolder(getStorage(), this, entry));
					} else {
						children.add(new DropboxFile(getStorage(), this, entry));
					}
				}
			}
		} catch (DropboxException e) {
			e.printStackTrace();
			throw new KMAppNetworkException();
		}
		return children;
	}

	@Override
	public void rename(String newName) throws KMAppException,
			KMAppDataAlreadyExist {

	}

	@Override
	public boolean isRemovable() throws KMAppException {
		String path = getEntry().path;
		
		try {
			// Deletes this folder's path on Dropbox and returns true once the call succeeds;
			// deleteNode relies on this.
			getStorage().getApi().delete(path);
		} catch (DropboxException e) {
			throw new KMAppException();
		}
		return true;
	}

	@Override
	public String getParentPath() throws KMAppException {
		SimpleLog.debugLog("KMAppDropboxFolder", "getStorageName In");
		String name = null;
		// Returns the storage's name, or null when there is no storage.
		if (storage != null) {
			name = storage.getStorageName();
		}
		SimpleLog.debugLog("KMAppDropboxFolder", "getStorageName Out End");
		return name;
	}

	@Override
	public void refresh() {

	}

	@Override
	public String getId() {
		SimpleLog.debugLog("KMAppDropboxFolder", "getDisplayName In");
		SimpleLog.debugLog("KMAppDropboxFolder", "getDisplayName Out End");
		// The label set by setEntry; it is null until an entry has been set.
		return DisplayName;
	}

	@Override
	protected void setEntry(Entry entry) {
		SimpleLog.debugLog("KMAppDropboxFolder", "setDisplayName In");
		super.setEntry(entry);
		// For the root, this concatenation is empty and the label is the root label alone.
		// Otherwise the path is appended, so parentPath "/docs/" and fileName "x" give the root
		// label followed by "/docs/x".
		String path = entry.parentPath() + entry.fileName();
		String folderName = ResourceUtil.getStringFromResourceId(R.string.saas_dropbox_rootfolder);
		
		if (path.equals("")) {
			this.DisplayName = folderName;
		} else {
			this.DisplayName = folderName + entry.parentPath() + entry.fileName();
		}
		SimpleLog.debugLog("KMAppDropboxFolder", "setDisplayName Out End");
	}

	@Override
	public void send(ItemVisitor listener)
			throws KMAppException {
		
		try{
			String path = super.getParentFolder2().getEntry().path + "/" + super.getName2();
			// The folder is created under the parent entry's path, and the entry Dropbox returns
			// replaces the stored one. A DropboxException becomes KMAppException.
			setEntry(getStorage().getApi().createFolder(path));
		}catch(KMAppNetworkException e){
			throw new KMAppNetworkException();
		}catch(DropboxException e){
			throw new KMAppException();
		}
	}

	@Override
	public boolean removeChild(String name) throws KMAppException {

		return false;
	}

	@Override
	public void uploadFolder(Handler handler, FileNode rootNode) throws KMAppException {
		// Listed once, before anything is created, so that resolveUpload can find name clashes at
		// this level.
		List<DownloadItem> remoteItemList = listChildren(null, null);
		
		ArrayList<String> errorFileList = new ArrayList<String>();
		
		DropboxFolder destFolder = null;

		// type 1 marks a folder to upload
		if(rootNode.type == 1){
			// Creates the destination folder, possibly under a new name; on failure it returns
			// null and the name is recorded.
			DownloadItem uploadedItem = resolveUpload(remoteItemList,rootNode,errorFileList);
			if (uploadedItem instanceof DropboxFolder) {
				destFolder = (DropboxFolder) uploadedItem;
			}
		} else {
			return;
		}

		// Without a destination nothing below it can be uploaded, so only the failures so far are
		// reported.
		if(destFolder == null){
			if(errorFileList.size() > 0){
				throw new KMAppFolderUploadException(errorFileList);
			}
			return;
		}
		
		List<DownloadItem> remoteChildren = null;

		for(FileNode childNode: rootNode.children){
			// nodes of type -1 are skipped
			if(childNode.type == -1){
				continue;
			}

			if(childNode.type == 1){
				// Subfolders are handled recursively inside the folder just created. The names a
				// nested failure reports join this level's list, and the loop goes on.
				try{
					destFolder.uploadFolder(handler, childNode);
				}catch(KMAppFolderUploadException e){
					errorFileList.addAll(e.mFailedNameList);
				}
				continue;
			}
			
			// Listed lazily, once, on the first file, so a folder whose children are all
			// subfolders needs no listing.
			if (remoteChildren == null) {
				remoteChildren = destFolder.listChildren(null, null);
			}
			
			// A file that fails is recorded and the loop goes on to the next child.
			destFolder.resolveUpload(remoteChildren,childNode,errorFileList);
		}
		if(errorFileList != null && errorFileList.size() > 0){
			throw new KMAppFolderUploadException(errorFileList);
		}
	}

	public DownloadItem resolveUpload(List<DownloadItem> remoteItemList,FileNode localNode,ArrayList<String> errorFileList){

		DownloadItem downloadItem = null;
		KMAppApplicationBase baseInstance = KMAppApplicationBase.getKMApplication();

		try {
			// If the lookup itself fails, null is returned and no name is recorded.
			downloadItem = baseInstance.findItemByName(remoteItemList,localNode.name);
		} catch (KMAppException e) {
			return null;
		}

		if(localNode.type == 1){
			String folderName = localNode.name;
			try{
				if(downloadItem != null){
					folderName = baseInstance.getUniqueName(downloadItem.getName2());
					DownloadItem sameNameItem;
					// Renames until no item in the given list has the name. For example, if "a"
					// exists, getUniqueName is applied to it, and again to each name found taken.
					while((sameNameItem = baseInstance.findItemByName(remoteItemList, folderName)) != null){
						folderName = baseInstance.getUniqueName(sameNameItem.getName2());
					}
				}
				Folder newFolder = getSubFolder(folderName);
				// send is what creates the folder on Dropbox. The listener argument
				// is not read.
				newFolder.send(null);
				return newFolder;	
			}catch(KMAppException e){
				if(errorFileList != null){
					errorFileList.add(folderName);
				}
				return null;
			}
		}else{
			String fileName = localNode.name;
			try{
				File localFile = new File(localNode.path);
				// Missing or empty local files are counted as failures through the throw below.
				if (localFile != null && localFile.exists() && localFile.length() > 0) {
					DownloadableFile fileObject = (DownloadableFile) getChild(fileName);
					// The local path must be set before the transfer starts.
					fileObject.setLocalPath(localNode.path);
					fileObject.startDownload(null);
					return fileObject;
				}else{
					throw new KMAppException();
				}
			}catch(KMAppException e){
				if(errorFileList != null){
					errorFileList.add(fileName);
				}
				return null;
			}
		}
	}

	@Override
	public void deleteNode(Handler handler) throws KMAppException {
		// The remote delete is done by isRemovable.
		isRemovable();
	}

	@Override
	public String getFolderPath() {
		String dropboxPath = null;

		try {
			// Returns null when the entry can't be fetched.
			dropboxPath = getEntry().path;
		} catch (KMAppNetworkException e) {
			e.printStackTrace();
		}
		return dropboxPath;
	}
	@Override
	public String getMimeType(){
		return folderPath;
	}
	
	@Override
	public long getSize2()
			throws KMAppException {
		return 0;
	}
	
	public void setPath(String path) {
		this.folderPath = path;
	}
	
	@Override
	public long getModifiedTime()
			throws KMAppException {
		// Converts the entry's modified date string to epoch milliseconds.
		long time = RESTUtility.parseDate(getEntry().modified).getTime();
		return time;
	}
	@Override
	public boolean moveTo(String newName, String newParentFolderPath) throws KMAppException
	{
		return false;
	}
}
