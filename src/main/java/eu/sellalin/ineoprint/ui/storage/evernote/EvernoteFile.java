/*
 * Represents one attachment of an Evernote note as a downloadable item, in one of two states: it
 * wraps a server Resource, or it holds a local source path and/or a file name waiting to be
 * uploaded (resource null). Reads go through openStream, which returns either the local file or
 * the resource body, and loads the body again when the server copy's update sequence number has
 * changed. downloadTo copies that stream to a local path. startDownload and deleteNode hand the
 * work to the parent EvernoteNote, which calls back into toResource, getBodyHash and getGuid.
 * getDescription joins the notebook, note and resource guids, and getMimeType is cut from that
 * string.
 */
package eu.sellalin.ineoprint.ui.storage.evernote;

import android.os.Handler;
import android.util.Log;

import com.evernote.client.conn.mobile.FileData;
import com.evernote.client.oauth.android.EvernoteUtil;
import com.evernote.edam.type.Data;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;

import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataNotExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppMemoryFullException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.Folder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EvernoteFile implements DownloadableFile  {
	private static final String TAG = "KMAppEvernoteFile";

	private EvernoteNote parent;
	private EvernoteStorage client;
	/**
	 * Null when the object was built from a source path or by name only; most getters branch on it
	 * to choose the local value or the server value.
	 */
	private Resource resource;
	private String fileName;
	private String mimeType;
	private String cachedPath;
	/**
	 * Set only in openStream, after the full resource is loaded; both constructors start it false,
	 * so the first read always loads the body.
	 */
	private Boolean fetched;
	private String sourcePath;
	
	public EvernoteFile(
			EvernoteNote parent,
			EvernoteStorage client,
			Resource resource) {
		this.parent = parent;
		this.client = client;
		this.resource = resource;
		this.fetched = false;
	}
	
	public EvernoteFile(
			EvernoteNote parent,
			EvernoteStorage client,
			String srcPath) {
		this.parent = parent;
		this.client = client;
		this.sourcePath = srcPath;
		this.fetched = false;
	}
	
	@Override
	public Folder getParentFolder() {
		return this.parent;
	}

	@Override
	public boolean isRemovable() throws KMAppException {
		return false;
	}
	
    @Override
    public boolean removeChild(String childName) throws KMAppException {
            return false;
    }

	@Override
	public String getId() {
		if (this.cachedPath == null) {
			// Computed on the first call and then reused, so a later change of name or parent does
			// not show in the id.
			this.cachedPath = this.getParentFolder().getId() + "/" + this.getName2();
		}
		return this.cachedPath;
	}

	@Override
	public String getName2() {
		String ret;
		// Pending files return an explicit file name first, then the source file's base name, both
		// unchanged; a resource returns its attribute file name when that is non-empty.
		if (this.resource == null) {
			if (this.fileName != null) {
				return this.fileName;
			}
			else if (this.sourcePath != null) {
				return new File(this.sourcePath).getName();
			}
			ret = "Untitled";
		} else {
			ResourceAttributes attr = this.resource.getAttributes();
			if (attr != null) {
				ret = attr.getFileName();
				if (ret != null && ret.length() > 0) {
					return ret;
				}
			}
			ret = "Untitled";
		}
		// Only the Untitled fallback gets an extension, derived from the MIME type that
		// getLocalPath returns; with no MIME type the name stays Untitled.
		String type = this.getLocalPath();
		if (type != null) {
			ret += "." + AppUtility.getExtensionFromMimeType2(type);
		}
		Log.e(TAG, "getName_" + ret + "guid=" + getGuid());
		return ret;
	}

	@Override
	public long getSize2() {
		long ret = 0l;
		// Local files report their length on disk and resources the size held in their Data; with
		// neither, the size is 0.
		if (this.resource == null) {
			if (this.sourcePath != null) {
				ret = new File(sourcePath).length();
			}
		} else if (this.resource.getData() != null) {
			ret = this.resource.getData().getSize();
		}
		return ret;
	}

	@Override
	public long getModifiedTime() {
		long ret = 0l;
		// Attachments carry no time of their own here, so the parent note's update time is used.
		EvernoteNote folder = (EvernoteNote) this.getParentFolder();
		if (folder != null) {
			ret = folder.getModifiedTime();
		}
		return ret;
	}

	@Override
	public boolean isFolder() {
		return false;
	}

	@Override
	public boolean moveTo(String dest, String destDisplayName) throws KMAppException {
		// not supported
		return false;
	}

	@Override
	public void refresh() {
		// no caching
	}

	@Override
    public String getDownloadUrl() {
		return null;
    }

	@Override
	public void startDownload(Handler handler)
			throws KMAppMemoryFullException, KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		// For a pending file this performs an upload: attachResource builds the resource through
		// toResource and can throw size, duplicate or network exceptions.
		EvernoteNote folder = (EvernoteNote) this.getParentFolder();
		if (folder == null) {
			Log.e(TAG, "send_noteData is null. guid=" + this.getGuid());
			throw new KMAppException();
		}
		
		// attaches this file to the parent note
		folder.attachResource(this);
	}

	@Override
	public void deleteNode(Handler handler)
			throws KMAppMemoryFullException, KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		EvernoteNote folder = (EvernoteNote) this.getParentFolder();
		if (folder == null) {
			Log.e(TAG, "deleteNode_noteData is null. guid=" + this.getGuid());
			throw new KMAppException();
		}
		// The parent re-reads the note, drops the resource with this guid together with its
		// en-media tag, or throws KMAppDataNotExist when neither is found.
		folder.deleteResource(this);
	}

	// Reads the local source file, or the resource body (re-fetched when the server copy has changed)
	public InputStream openStream() throws KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		InputStream is = null ;
		if (this.resource == null) {
			if (this.sourcePath != null) {
				try {
					is = new FileInputStream(sourcePath);
				} catch (FileNotFoundException e) {
					Log.e(TAG, "getFile_" + e.toString());
					e.printStackTrace();
					throw new KMAppException();
				}
			} else {
				Log.e(TAG, "getFile_no Resource, no SourcePath");
				throw new KMAppException();
			}
		} else {
			// A second read with both flags false only compares update sequence numbers; a
			// different number forces the full reload below.
			if (this.fetched) {
				Resource reso = this.client.getResource2(this.getGuid(), false, false);
				if (reso.getUpdateSequenceNum() != resource.getUpdateSequenceNum()) {
					this.fetched = false;
				}
			}
			if (!this.fetched) {
				// The fetched resource replaces the one from the listing, so later getBodyHash and
				// getName2 calls see the fresh copy.
				this.resource = this.client.getResource2(this.getGuid(), true, true);
				this.fetched = true;
			}
			// The whole body is held in memory and served as a byte stream.
			byte[] body = this.resource.getData().getBody();
			is = new ByteArrayInputStream(body);
		}
		return is;
	}

	@Override
	public void downloadTo(String destPath, Handler handler, boolean isNeedConfirm) throws KMAppException {
		//checking file
        File file = new File(destPath);
        // With isNeedConfirm false, an existing destination aborts with KMAppDataAlreadyExist;
        // with true, it is overwritten.
        if (!isNeedConfirm && (file == null || file.exists())) {
                throw new KMAppDataAlreadyExist();
        }
        
        // get filedata
        InputStream is = this.openStream();
        if (is != null) {
    		try {
    			// write filedata
    			FileOutputStream fos = new FileOutputStream(file, false);
    			if (fos != null) {
    				BufferedInputStream bis = new BufferedInputStream(is);
    				BufferedOutputStream bos = new BufferedOutputStream(fos);
    				byte[] data = new byte[1024 * 4]; // 4KB
	    			int size = -1;
	    			try {
		    			// Copies in 4 KB chunks until read returns -1; both streams are closed in
		    			// finally, even when a write fails.
		    			while ((size = bis.read(data, 0, data.length)) >= 0) {
	    				bos.write(data, 0, size);
		    			}
	    			} catch(IOException e) {
	    				throw new KMAppException("failed on writing file");
	    			} finally {
	    				try {
	    					if(bis != null) bis.close();
	    					if(bos != null) bos.close();
	    				} catch (IOException e) {
	    					e.printStackTrace();
	    				}
	    			}
    			}
			} catch (FileNotFoundException e) {
				throw new KMAppException("cant create FileOutputStream");
			}
        }

	}
	@Override
	public void setLocalPath(
			String srcPath) {
		SimpleLog.debugLog(TAG, "setSrcPath In");
		this.sourcePath = srcPath;
		SimpleLog.debugLog(TAG, "setSrcPath Out");
	}
	@Override
	public String getLocalPath() { 
		// The result is a MIME type: the mimeType field first, otherwise one resolved from the
		// source path, otherwise the resource's own.
		String ret = null;
		if (this.mimeType != null) {
			ret = this.mimeType; 
		} else if (this.sourcePath != null) {
			ret = AppUtility.getMimeTypeFromPath(this.sourcePath);
		} else if(this.resource != null) {
			ret = this.resource.getMime();
		}
		return ret;
	}
	String getSourcePath() {
		return this.sourcePath;
	}
	public void setFileName(
			String fileName) {
		this.fileName = fileName;
	}

	FileData toFileData() throws IOException, KMAppException {
		try {
			// Reached only for pending files, through toResource: the hash is computed over the
			// local file read through openStream, so with no source path openStream throws
			// KMAppException.
			return new FileData(EvernoteUtil.hash(openStream()), new File(getSourcePath()));
		}  catch (RuntimeException e) {
			Log.e(TAG, "getFileData_" + e.toString());
			throw new KMAppException();
		}
	}
	    @Override
	    public void rename(String newName) throws KMAppException, KMAppDataAlreadyExist {
	    }


	@Override
    public String getParentPath() throws KMAppException {
		SimpleLog.debugLog(TAG, "getStorageName In");
		String ret = null;
		if (this.client != null){
			ret = this.client.getStorageName();
		}
		SimpleLog.debugLog(TAG, "getStorageName Out End");
		return ret;
	}

	public byte[] getBodyHash() {
		byte[] ret = null;
		if (this.resource != null) {
			Data data = this.resource.getData();
			if (data != null) {
				ret = data.getBodyHash();
			}
		}
		return ret;
	}


	Resource toResource() throws IOException, KMAppException {
		Resource ret;
		// A file that already has a server resource is passed on as it is; otherwise a new
		// resource gets the local data, the MIME type and the display name.
		if (this.resource != null) {
			ret = this.resource;
		} else {
			ret = new Resource();
			ret.setData(this.toFileData());
			ret.setMime(getLocalPath());
			ResourceAttributes attr = new ResourceAttributes();
			attr.setFileName(this.getName2());
			ret.setAttributes(attr);
		}
		return ret;
	}
	public String getGuid() {
		// Empty for pending files, so their descriptions and log lines carry an empty guid.
		return (this.resource != null) ? this.resource.getGuid() : "";
	}

	@Override
	public String getMimeType() {
		// Colons become slashes and everything from the first slash onward is kept: a description
		// of a:b:c gives /b/c.
		String ret = this.getDescription().replace(':', '/');
		int start = ret.indexOf('/');
		return ret.substring(start,  ret.length());
	}

	@Override
	public String getDescription() {
		SimpleLog.debugLog(TAG, "toParam In");
		
		EvernoteNote folderFile = (EvernoteNote) this.getParentFolder();
		// Relies on the parent being an EvernoteNote inside an EvernoteNotebookData; the root part
		// is empty when the note has no notebook.
		EvernoteNotebookData root = (EvernoteNotebookData) folderFile.openParent();
		String rootStr = (root != null) ? root.getGuid() : ""; 
		String folderStr = (folderFile != null) ? folderFile.getGuid() : "";
		String fileStr = this.getGuid();
		String ret = AppUtility.joinLengthPrefixed(new String[] {
				rootStr,
				folderStr,
				fileStr });
		SimpleLog.debugLog(TAG, "toParam Out:" + ret);
		return ret;
	}

}
