/*
 * Represents one Dropbox file, built either from listing metadata or from a name under a parent
 * folder. Metadata is loaded lazily through DropboxItem.getEntry, so size, time, name and path
 * accessors may make a network call. startDownload sends the file given to setLocalPath to the
 * parent's remote folder and caches the returned metadata. downloadTo and writeContent stream the
 * remote content into a local file, and isRemovable and deleteNode delete the remote entry.
 * Dropbox failures become KMAppNetworkException, except a 404 while fetching, which becomes
 * KMAppDataNotExist.
 */
package eu.sellalin.ineoprint.ui.storage.dropbox;

import android.os.Handler;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.RESTUtility;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxServerException;

import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataNotExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNotSupportException;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.Folder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class DropboxFile extends DropboxItem implements DownloadableFile {

	private String remotePath = null;
	private String displayName;
	private String localPath;
	
	public DropboxFile(DropboxStorage storage, DropboxFolder parent, DropboxAPI.Entry entry) {
		super(storage, parent, entry);
		this.remotePath = entry.path;
	}
	
	public DropboxFile(DropboxStorage storage, DropboxFolder parent, String name) {
		super(storage, parent, name);
		// Builds the path from the parent's folderPath, so "/docs" and "a.pdf" give "/docs/a.pdf".
		this.remotePath = parent.folderPath + "/" +name	;	
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public String getName2() throws KMAppNetworkException {
		String name = super.getName2();
		// Items built from an Entry have no stored name, so the name comes from the metadata's
		// fileName().
		if (name == null) {
			if (localPath != null) {
				File f = new File(localPath);
				name = f.getName();
			}
			name = getEntry().fileName();
		}
		return name;
	}

	@Override
	public long getSize2() throws KMAppNetworkException {
		// On first use getEntry fetches metadata when none was passed in.
		return this.getEntry().bytes;
	}

	@Override
	public long getModifiedTime() throws KMAppNetworkException {
		// modified is a date string in Dropbox REST format. It is parsed and returned as
		// milliseconds since the epoch.
		return RESTUtility.parseDate(getEntry().modified).getTime();
	}

	// uploads the local file into the parent folder
	@Override
	public void startDownload(Handler handler) throws KMAppNetworkException,
			KMAppException {
		FileInputStream fis = null;
		try {
			// A localPath that names no readable file is reported as KMAppException through the
			// FileNotFoundException branch.
			fis = new FileInputStream(localPath);
			File f = new File(localPath);
			String remotePath;
			if (this.getParentFolder2().hasParent()) {
				remotePath = this.getParentFolder2().getEntry().path + "/"+ this.getName2();
			} else {
				remotePath = this.getParentFolder2().getEntry().path + "/" + this.getName2();
			}
			// The upload length comes from File.length. The returned Entry replaces the cached
			// metadata and, through the setEntry override, refreshes fileName.
			this.setEntry(getStorage().getApi().putFile(remotePath, fis,
					f.length(), null, null));
		} catch (DropboxException e) {
			Log.e("KMAppDropboxFile", "send" + "_" + e.toString());
			throw new KMAppNetworkException();
		} catch (FileNotFoundException e) {
			Log.e("KMAppDropboxFile", "send" + "_" + e.toString());
			throw new KMAppException();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			throw new KMAppException();
		} finally {
			// The input stream is closed on success and on failure. A close error is only printed.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}


	/**
	 * Does nothing for a null stream. The remote bytes are written into fos, with progress
	 * reported to a FileProgressListener. fos is not closed here, so downloadTo closes it.
	 */
	public void writeContent(FileOutputStream fos) throws KMAppException {
		if (fos != null) {
			try {
				getStorage().getApi().getFile(this.getEntry().path, null, fos,
						new FileProgressListener(this));
			} catch (DropboxServerException err) {
		        Log.e("KMAppDropboxFile", "getFile" + "_" + err.toString());
		        err.printStackTrace();
				// err.error holds the HTTP status. 404 means the path no longer exists on the
				// server, and any other status counts as a network error.
				if(err.error == 404){
					throw new KMAppDataNotExist();					
				} else {
					throw new KMAppNetworkException();
				}
			} catch (DropboxException err) {
		        Log.e("KMAppDropboxFile", "getFile" + "_" + err.toString());
		        err.printStackTrace();
				throw new KMAppNetworkException();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				throw new KMAppException();
			}
		}
	}

	@Override
	public void downloadTo(String path, Handler handle,boolean replace)
			throws KMAppException {
		File file = new File(path);
		// Writes only when replace is true or the target does not exist yet. Otherwise
		// KMAppDataAlreadyExist is thrown.
		if (replace || (file != null && !file.exists())) {
			FileOutputStream fos = null;
			try {
				// append=false truncates an existing file when replace is set.
				fos = new FileOutputStream(file, false);
				this.writeContent(fos);
			} catch (FileNotFoundException e) {
				throw new KMAppException("cant create FileOutputStream");
			} catch (KMAppException e) {
				// drop the partially written file
				try {
					fos.close();
					if (file.exists()) {
						file.delete();
					}
				} catch (IOException e1) {
				}
				// The original exception is rethrown, so callers can still tell KMAppDataNotExist
				// apart from network errors.
				throw e;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

		} else {
			throw new KMAppDataAlreadyExist();
		}
	}

	@Override
	public void rename(String name) throws KMAppException, KMAppDataAlreadyExist {
		
	}

	@Override
	public String getDownloadUrl() {
		// Returns the entry's Dropbox path, or null when metadata cannot be fetched.
		String url = null;
		try {
			url = getEntry().path;
		} catch (KMAppNetworkException e) {
			e.printStackTrace();
		}
		return url;
	}

	@Override
	public boolean isRemovable() throws KMAppException {
		// Deletes the remote entry and returns true. A Dropbox failure becomes KMAppException, so
		// this never returns false.
		String path = getEntry().path;
		try {
			   getStorage().getApi().delete(path);	
			   return true;
		} catch (DropboxException e) {
			throw new KMAppException();					
		}

	}

	
	@Override
	public String getParentPath() throws KMAppException{
		SimpleLog.debugLog("KMAppDropboxFile","getStorageName In");
		// Returns the owning storage's name from getStorageName, or null when storage is unset.
		String name = null;
		if (storage != null) {
			name = super.getStorage().getStorageName();
		}
		SimpleLog.debugLog("KMAppDropboxFile","getStorageName Out End");
		return name;
	}


	@Override
	public String getMimeType() {
		// remotePath is set only by the constructors. Uploads and setEntry leave it unchanged.
		return this.remotePath;
	}



	@Override
	public String getId() {
		// fileName is set by setEntry, so a file built from a name returns null until its metadata
		// is fetched or uploaded.
		return this.fileName;
	}

	@Override
	public void setLocalPath(String path) throws KMAppNotSupportException, KMAppNetworkException {
		this.localPath = path;
	}

	@Override
	protected void setEntry(DropboxAPI.Entry entry) {
		// DropboxItem's constructor calls this override too. It works there because fileName is a
		// superclass field.
		super.setEntry(entry);	
		this.fileName = entry.fileName();
	}


	@Override
	public void refresh() {

	}

	@Override
	public String getDescription() throws KMAppNetworkException {
		String description = this.getEntry().path;
	    return description;
	}

	@Override
	public Folder getParentFolder() {
		return getParentFolder2();
	}

	@Override
	public String getLocalPath() {
		String path = null;
		try {
			// displayName is preferred. Otherwise the value AppUtility.resolveMimeType derives
			// from the file name is used, or null if metadata is unavailable.
			path = AppUtility.resolveMimeType(getEntry().fileName());
		} catch (KMAppNetworkException e) {
			e.printStackTrace();
		}
			return (displayName != null) ? displayName : path;
	}

	@Override
	public boolean removeChild(String child) throws KMAppException {
		return false;
	}

	@Override
	public boolean moveTo(String src, String dst) throws KMAppException {
		return false;
	}

	@Override
	public void deleteNode(Handler handler) throws KMAppException {
		// The remote delete happens inside isRemovable, and its exceptions propagate.
		this.isRemovable();
		
	}
	
}
