/*
 * Serves as the top folder of the Evernote storage: it has no parent, lists the named notebooks
 * the client returns as EvernoteNotebookData objects, and resolves three-part paths to files.
 * Searches go to EvernoteNotebookData.collectNotes with no parent notebook, so notebooks built
 * there get this object as root. getChild keeps the last notebook and note it built and reuses
 * them while consecutive paths share those names. Its name and id both come from the same string
 * resource and are memoized. Renames, moves, sends and uploads make no change here, and deleting
 * it is refused.
 */
package eu.sellalin.ineoprint.ui.storage.evernote;

import android.os.Handler;

import com.evernote.edam.type.Notebook;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataNotExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppMemoryFullException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppNotSupportException;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.FileNode;
import eu.sellalin.ineoprint.ui.storage.ItemVisitor;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.StorageMarker;

import java.util.ArrayList;
import java.util.List;

public class EvernoteNotebooks implements Folder {

	private EvernoteStorage client;
	/**
	 * Memo of getName2, read from the string resource on first use.
	 */
	private String rootFolderName;
	/**
	 * Memo of getId, read from the same resource as rootFolderName.
	 */
	private String path;
	/**
	 * Note built by the last getChild call, keyed by noteFolderName.
	 */
	private EvernoteNote noteFolder;
	/**
	 * Notebook built by the last getChild call, keyed by notebookFolderName.
	 */
	private EvernoteNotebookData notebookFolder;
	private String notebookFolderName;
	private String noteFolderName;

	public EvernoteNotebooks(EvernoteStorage client) {
		this.client = client;
	}
	
    @Override
    public long getSize2() throws KMAppException {
        return 0;
    }

    @Override
    public long getModifiedTime() throws KMAppException {
        return 0;
    }
	
    @Override
    public boolean isFolder() {
        return true;
    }
    
	@Override
	public List<DownloadItem> listChildren(StorageMarker marker, Handler handler)
			throws KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		final List<DownloadItem> files = new ArrayList<DownloadItem>();
		final List<Notebook> notebooks = client.listNotebooks2();

		if (notebooks != null) {
			for (Notebook notebook : notebooks) {
				// Notebooks that are null or have a null or empty name are skipped; each kept one
				// gets this object as its parent.
				if (notebook != null && notebook.getName() != null && notebook.getName().length() > 0) {
					files.add(new EvernoteNotebookData(this, client, notebook));
				}
			}
		}

		return files;
	}

	@Override
	public Folder getSubFolder(String name) throws KMAppNotSupportException {
		
		
		throw new KMAppNotSupportException();
	}
	@Override
	public void rename(String name) throws KMAppException, KMAppDataAlreadyExist {
	    
	}
    @Override
    public boolean moveTo(String path, String name) throws KMAppException {
        return false;
    }

	@Override
	public void clearCache() throws KMAppNotSupportException {
		throw new KMAppNotSupportException();
	}

	@Override
	public Folder openParent() {
		// Null marks this as the top of the folder chain, so EvernoteNotebookData.getId ends at
		// this object's getId.
		return null;
	}

	/**
	 * Builds a file item from a "notebook/note/file" path.
	 */
	@Override
	public DownloadItem getChild(String path) throws KMAppNotSupportException {
		
		EvernoteFile data = null;

		// Paths with any segment count other than three return null; for "Work/Recipe/photo.jpg"
		// the notebook is "Work", the note "Recipe" and the file name "photo.jpg".
		String[] pathList = path.split("/");

		if (pathList.length == 3) {
			// Cached, and rebuilt whenever pathList[0] names a different notebook.
			if (notebookFolder == null || !pathList[0].equals(notebookFolderName)) {
				notebookFolder = new EvernoteNotebookData(this, client, pathList[0]);
				notebookFolderName = pathList[0];
				// Clearing the note forces it to be rebuilt under the new notebook, even when the
				// note name matches the previous one.
				noteFolder = null;
			}
			
			// Likewise cached, and rebuilt whenever the notebook or the note name changes.
			if (noteFolder == null || !pathList[1].equals(noteFolderName)) {
				noteFolder = new EvernoteNote(notebookFolder, client, pathList[1]);	
				noteFolderName = pathList[1];
			}
			
			// The file gets a null id and is named from the last segment.
			data = new EvernoteFile(noteFolder, client, (String)null);
			data.setFileName(pathList[2]);
		}

		return data;
	}
    public EvernoteNotebookData getNotebook(String notebookGuid) throws KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
    	// A null from the client gives a null result, otherwise a wrapper parented to this object.
    	Notebook notebook = client.getNotebook2(notebookGuid);
    	return notebook != null ? new EvernoteNotebookData(this, client, notebook) : null; 
    }
    @Override
    public void send(ItemVisitor listener) throws KMAppException {
        
    }
	
    @Override
    public boolean removeChild(String fileName) throws KMAppException {
        return false;
    }

    @Override
	public String getName2() {
		if (rootFolderName == null) {
			rootFolderName = ResourceUtil.getStringFromResourceId(R.string.saas_evernote_rootfolder);
		}
		return rootFolderName;
	}

    @Override
    public void refresh() {
        
    }
    
    @Override
    public void uploadFolder(Handler handler, FileNode listener)
            throws KMAppException {
        
    }

    @Override
    public void deleteNode(Handler handler) throws KMAppException {
        // The root cannot be deleted; callers always get KMAppNotSupportException.
        throw new KMAppNotSupportException();
    }
    
    @Override
    public boolean isRemovable() throws KMAppException {
        return false;
    }

	@Override
	public String getParentPath() throws KMAppException {
		SimpleLog.debugLog("KMAppEvernoteNotebooks", "getStorageName In");
		// Storage name from the client, or null without a client.
		String name = client != null ? client.getStorageName() : null;
		SimpleLog.debugLog("KMAppEvernoteNotebooks", "getStorageName Out End");
		return name;
	}

	@Override
	public String getFolderPath() {
		return null;
	}

	@Override
	public String getMimeType() {
	    return "";
	}

	@Override
	public String getDescription() {
		SimpleLog.debugLog("KMAppEvernoteNotebooks", "toParam In");
		
		// Three empty fields, unlike a notebook's description, which puts its guid first.
		String serializeParam = AppUtility.joinLengthPrefixed(new String[]{"", "", ""});

		SimpleLog.debugLog("KMAppEvernoteNotebooks", "toParam Out:" + serializeParam);
		return serializeParam;
	}

	@Override
	public List<DownloadItem> searchChildren(String[] keywords, boolean andSearch, Handler handler)
			throws KMAppMemoryFullException, KMAppAuthException, KMAppNetworkException,
			KMAppDataNotExist, KMAppException {
		// A null parent makes collectNotes use a null notebook guid and this object as root for
		// every notebook it wraps; andSearch and handler are not passed on.
		return EvernoteNotebookData.collectNotes(keywords, null, this, client);
	}

	@Override
	public String getId() {
		if (path == null) {
			path = ResourceUtil.getStringFromResourceId(R.string.saas_evernote_rootfolder);
		}
		return path;
	}
	
}
