/*
 * Represents one Evernote notebook as a folder in the storage browser. It either wraps a Notebook
 * fetched from the service or holds only a name until ensureNotebook creates the notebook on the
 * server. Listing and searching both go through the static collectNotes, which gets notes from the
 * EvernoteStorage client, groups them under notebook objects and wraps each in an EvernoteNote;
 * EvernoteNotebooks calls the same method for its searches. getChild turns a two-part path into an
 * EvernoteFile under a cached EvernoteNote, and getId builds its path from the EvernoteNotebooks
 * parent. Rename, move, send, upload and child removal make no change here.
 */
package eu.sellalin.ineoprint.ui.storage.evernote;

import android.os.Handler;

import com.evernote.edam.type.Note;
import com.evernote.edam.type.Notebook;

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
import eu.sellalin.ineoprint.ui.storage.ItemVisitor;
import eu.sellalin.ineoprint.ui.storage.FileNode;
import eu.sellalin.ineoprint.ui.storage.StorageMarker;

import java.util.ArrayList;
import java.util.List;

public class EvernoteNotebookData implements Folder {

	private EvernoteStorage client;
	/**
	 * Parent returned by openParent; listChildren and searchChildren pass it to collectNotes as
	 * the root for the notebooks built there.
	 */
	private EvernoteNotebooks root;
	/**
	 * Last note built by getChild, reused while later paths name the same note.
	 */
	private EvernoteNote folder;
	/**
	 * Null when built from a name only; getGuid and getName2 then return null and getModifiedTime
	 * returns 0 until ensureNotebook fills it.
	 */
	private Notebook notebook;
	/**
	 * Read only by ensureNotebook, as the name of the notebook to create.
	 */
	private String notebookName;
	/**
	 * Memo of getId, computed once from the parent id and this notebook's name.
	 */
	private String cachedPath;

	public String getGuid() {
		return notebook != null ? notebook.getGuid() : null;
	}

	/**
	 * Wraps a notebook that already exists on the service.
	 */
	public EvernoteNotebookData(EvernoteNotebooks root, EvernoteStorage client, Notebook notebook) {
		this.root = root;
		this.client = client;
		this.notebook = notebook;
	}

	/**
	 * Holds just a name; nothing is created on the service until ensureNotebook runs.
	 */
	public EvernoteNotebookData(EvernoteNotebooks root, EvernoteStorage client, String name) {
		this.root = root;
		this.client = client;
		this.notebookName = name;
	}

    @Override
    public long getSize2() throws KMAppException {
        return 0;
    }

    @Override
    public long getModifiedTime() throws KMAppException {
        return notebook != null ? notebook.getServiceUpdated() : 0;
    }

    @Override
    public boolean isFolder() {
        return true;
    }

	@Override
	public String getName2() {
		return notebook != null ? notebook.getName() : null;
	}

	@Override
	public List<DownloadItem> listChildren(StorageMarker marker, Handler handler)
			throws KMAppMemoryFullException, KMAppAuthException, KMAppNetworkException,
			KMAppDataNotExist, KMAppException {
		// Passes this object as the notebook to list and no keywords, so each note with a
		// non-empty title that the client returns for this guid is wrapped; marker and handler are
		// not used.
		return collectNotes(null, this, openParent(), client);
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
		return root;
	}

	/**
	 * Builds a file item from a "note/file" path below this notebook.
	 */
	@Override
	public DownloadItem getChild(String path) {
		SimpleLog.debugLog("KMAppEvernoteNotebookData", "createNewData In");

		EvernoteFile data = null;

		if (path != null && path.length() > 0) {

			String[] pathList = path.split("/");

			if (pathList != null) {
				// Only "note/file" shapes are accepted: "Recipe/photo.jpg" gives note "Recipe" and
				// file name "photo.jpg", while "a/b/c" or "Recipe" return null.
				if (pathList.length == 2) {

					// Cached, and rebuilt whenever pathList[0] names a different note.
					if (folder == null || !pathList[0].equals(folder.getName2())) {
						folder = new EvernoteNote(this, client, pathList[0]);
					}

					// The file is made with a null id and then named from the second path part.
					data = new EvernoteFile(folder, client, (String)null);

					data.setFileName(pathList[1]);

					SimpleLog.debugLog("KMAppEvernoteNotebookData", "createNewData name=/" + pathList[0] + "/" + pathList[1]);
				}
			}
		}

		SimpleLog.debugLog("KMAppEvernoteNotebookData", "createNewData Out");
		return data;
	}

	public EvernoteNote getNote(String guid) throws KMAppMemoryFullException, KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		// The false flag goes straight to the client; a null note from the client gives a null
		// result.
		Note note = client.getNote2(guid, false);
		return note != null ? new EvernoteNote(this, client, note) : null;
	}

    @Override
    public void send(ItemVisitor listener) throws KMAppException {

    }

    @Override
    public boolean removeChild(String fileName) throws KMAppException {
        return false;
    }

    public boolean isCreatable() {
        return true;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void uploadFolder(Handler handler, FileNode listener)
            throws KMAppException {
        
    }

    @Override
    public void deleteNode(Handler handler) throws KMAppMemoryFullException,
            KMAppAuthException, KMAppNetworkException, KMAppDataNotExist,
            KMAppException {
        // Removes the notebook on the service by its guid, which is only set once the notebook was
        // fetched or created.
        client.expungeNotebook2(getGuid());
    }
    
    @Override
    public boolean isRemovable() throws KMAppException {
        return false;
    }

	@Override
	public String getParentPath() throws KMAppException {
		SimpleLog.debugLog("KMAppEvernoteNotebookData", "getStorageName In");
		// Storage name from the client, or null when no client is set.
		String name = client != null ? client.getStorageName() : null;
		SimpleLog.debugLog("KMAppEvernoteNotebookData", "getStorageName Out End");
		return name;
	}

	@Override
	public String getFolderPath() {
		return null;
	}

	@Override
	public String getMimeType() {
	    // Works on the serialized description: every ':' becomes '/', and the text from the first
	    // '/' onward, that slash included, is returned.
	    String desc = getDescription().replace(':', '/');
	    return desc.substring(desc.indexOf('/'), desc.length());
	}

	public void ensureNotebook() throws KMAppMemoryFullException, KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		// Does nothing when the notebook is already present, so repeated successful calls create
		// at most one notebook per object.
		if (notebook == null) {
			if (isCreatable()) {
				Notebook notebook = new Notebook();
				notebook.setName(notebookName);
				// The notebook returned by the server replaces the field, so its guid is available
				// to getGuid, getDescription and deleteNode afterwards.
				this.notebook = client.createNotebook2(notebook);
			}
		}
	}

	@Override
	public String getDescription() {
		SimpleLog.debugLog("KMAppEvernoteNotebookData", "toParam In");

		String guid = getGuid();
		// The guid is the only filled field and two empty ones follow; the guid is null while the
		// notebook has not been created.
		String serializeParam = AppUtility.joinLengthPrefixed(
		        new String[] {guid, "", ""});

		SimpleLog.debugLog("KMAppEvernoteNotebookData", "toParam Out:" + serializeParam);
		return serializeParam;
	}

	@Override
	public List<DownloadItem> searchChildren(String[] keywords, boolean andSearch, Handler handler) throws KMAppMemoryFullException, KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		return collectNotes(keywords, this, openParent(), client);
	}

	@Override
	public String getId() {
		if (cachedPath == null) {
			// Computed once, e.g. parent id "Root" and name "Work" give "Root/Work"; a later
			// ensureNotebook call does not change the memo.
			cachedPath = openParent().getId() + "/" + getName2();
		}
		return cachedPath;
	}
	
	/**
	 * Lists the notes of the given notebook (or of all notebooks when it is null),
	 * keeping only notes whose title contains the first keyword when keywords are given.
	 */
	public static List<DownloadItem> collectNotes(String[] keywords, DownloadItem parentItem, DownloadItem root, EvernoteStorage client) 
			throws KMAppMemoryFullException, KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		final List<DownloadItem> files = new ArrayList<DownloadItem>();
		
		// The cast means parentItem must be an EvernoteNotebookData or null; null passes a null
		// guid to listNotes.
		EvernoteNotebookData parent = (EvernoteNotebookData) parentItem;
		
		final String notebookGuid = parent != null ? parent.getGuid() : null;
		
		List<Note> notes = client.listNotes(notebookGuid);
		
		if (notes != null) {
			
			// Only keywords[0] is matched, in lower case: for keywords {"Tax"} the title "My
			// Taxes" matches because "my taxes" contains "tax".
			final String lowerCaseKeyword = keywords != null ? keywords[0].toLowerCase() : null;
			
			// notebookGuids and notebooks are parallel lists: the index of a guid in the first
			// finds its wrapper in the second, so each notebook is fetched from the client at most
			// once per call.
			final List<String> notebookGuids = new ArrayList<String>();
			List<EvernoteNotebookData> notebooks = new ArrayList<EvernoteNotebookData>();
			
			// Seeding with the parent lets notes of this notebook reuse it instead of fetching it
			// again; a null or empty guid skips the seeding.
			if (notebookGuid != null && notebookGuid.length() != 0) {
				notebookGuids.add(notebookGuid);
				notebooks.add(parent);
			}
			
			for (Note note : notes) {
				
				String title = note.getTitle();
				
				// Notes with a null or empty title are dropped, from keyword matching as well.
				if (title != null && title.length() > 0) {
					
					EvernoteNotebookData notebook = null;
					EvernoteNote evernoteNote = null;
					
					if (lowerCaseKeyword == null || title.toLowerCase().contains(lowerCaseKeyword)) {
					
						int index = notebookGuids.indexOf(note.getNotebookGuid());
						
						if (index == -1) {
							// A notebook met for the first time is fetched and wrapped under root,
							// which must be an EvernoteNotebooks.
							notebook = new EvernoteNotebookData((EvernoteNotebooks)root, client, client.getNotebook2(note.getNotebookGuid()));
							notebooks.add(notebook);
							notebookGuids.add(note.getNotebookGuid());
						}
						else {
							notebook = notebooks.get(index);
						}
						
						evernoteNote = new EvernoteNote(notebook, client, note);
						files.add(evernoteNote);
					}
					
					// Runs for every titled note while searching, including ones whose title
					// missed, in which case notebook and evernoteNote are still null; files and
					// both parallel lists are handed over too.
					if (lowerCaseKeyword != null) {
						EvernoteNote.collectMatches(files, keywords, note, root, notebook, evernoteNote, client, notebookGuids, notebooks);
					}
				}
			}
		}
		return files;
	}
	
}
