/*
 * Represents one Evernote note as a folder whose children are its named attachments. The note is
 * either loaded from the server or known only by its title; in the second case attachResource
 * creates it in the parent notebook on the first upload. Each attachment is referenced in the ENML
 * content by an en-media tag that carries the hex hash of its body. buildHashRegex and
 * containsHash find that tag to refuse duplicates on upload and to strip it on delete, which keeps
 * the content and the resource list in step. After each create or update, the Note the server
 * returns replaces the cached one, and collectMatches serves both listing and search.
 */
package eu.sellalin.ineoprint.ui.storage.evernote;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.evernote.client.oauth.android.EvernoteUtil;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.ResourceAttributes;

import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppDataNotExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppFileAttachmentException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppFileSizeOver;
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

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EvernoteNote implements Folder {
	private static final String TAG = "KMAppEvernoteNoteData";

	private NoteTitle header;
	/**
	 * Null for title-only notes until attachResource creates one; getGuid reads it, so guid-based
	 * calls need it set.
	 */
	private Note note;
	private EvernoteStorage client;
	private EvernoteNotebookData notebook;
	private String path;
	Note getNote() {
		return this.note;
	}
	/**
	 * Calls the server again, with the flag true, only when the cached copy has no content;
	 * content that is already present is reused.
	 */
	void loadContent() throws KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		if (this.note.getContent() == null) {
			this.note = this.client.getNote2(this.note.getGuid(), true);
		}
	}
	public EvernoteNote(
			EvernoteNotebookData parent,
			EvernoteStorage client,
			Note note) {
		this.notebook = parent;
		this.client = client;
		this.note = note;
		this.header = new NoteTitle(this, null);
	}

	public EvernoteNote(
			EvernoteNotebookData parent,
			EvernoteStorage client,
			String headerName) {
		this.notebook = parent;
		this.client = client;
		this.header = new NoteTitle(this, headerName);
	}
	@Override
	public Folder openParent() {
		return this.notebook;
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
		if (this.path == null) {
			this.path = this.openParent().getId() + "/" + this.getName2();
		}
		return this.path;
	}

	@Override
	public String getName2() {
		return this.header.getTitle2();
	}

	@Override
	public long getSize2() throws KMAppException {
		return 0;
	}

	@Override
	public long getModifiedTime() {
		long ret = 0l;
		Note header = this.getNote();
		if (header != null) {
			ret = header.getUpdated();
		}
		return ret;
	}

	@Override
	public boolean isFolder() {
		return true;
	}

	@Override
	public boolean moveTo(String srcPath, String destPath) throws KMAppException {
		// not supported
		return false;
	}

	@Override
	public void refresh() {
		// no caching
	}

	@Override
    public void deleteNode(Handler handler) throws KMAppException {
    	this.client.deleteNote2(this.getGuid());
    }

	@Override
	public void uploadFolder(Handler handler, FileNode listener) throws KMAppException {
	}

	public String getGuid() {
		return this.note.getGuid();
	}

    @Override
	public List<DownloadItem> listChildren(
			StorageMarker from, Handler handler) throws KMAppException {
		SimpleLog.debugLog(TAG, "getList In");
		List<DownloadItem> list = new ArrayList<DownloadItem>();
		// Re-reads the note on every listing and keeps the fresh copy in this.note.
		this.note = this.client.getNote2(this.getGuid(), false);
		if (this.note != null) {
			// Passing this note as the file argument means no notebook lookup is needed, and with
			// no keywords every named resource is listed.
			collectMatches(list, null, this.note, this.openParent().openParent(), this.openParent(), this, this.client, null, null);
		}
		SimpleLog.debugLog(TAG, "getList Out");
		return list;
	}

	@Override
	public DownloadItem getChild(String filename) throws KMAppException {
		SimpleLog.debugLog(TAG, "createNewData In");
		// Returns a pending file that carries only a name; setLocalPath gives it a source, and its
		// startDownload attaches it to this note.
		EvernoteFile ret = new EvernoteFile(this, this.client, (String)null);
		ret.setFileName(filename);
		SimpleLog.debugLog(TAG, "createNewData Out");
		return ret;
	}

	@Override
	public Folder getSubFolder(String folderName) throws KMAppException {
		// not supported
		throw new KMAppNotSupportException();
	}

	@Override
	public void clearCache() throws KMAppException {
		// not supported
		throw new KMAppNotSupportException();
	
	}

    @Override
    public String getFolderPath() {
    		return null;
    }


	@Override
	public void send(ItemVisitor listener)
			throws KMAppException {
		// not supported
		throw new KMAppNotSupportException();
	}

	public void attachResource(EvernoteFile file) 
			throws KMAppMemoryFullException, KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		try {
			Resource resource = file.toResource();
			// Throws KMAppFileSizeOver when the data size is above the client's quota value.
			if (resource.getData().getSize() > this.client.getQuotaBytes()) {
				throw new KMAppFileSizeOver();
			}
			// The hex body hash is the key that ties the resource to its en-media tag in the
			// content.
			String hexHash = EvernoteUtil.bytesToHex(resource.getData().getBodyHash());
			EvernoteNoteContent content = new EvernoteNoteContent(this);
			Boolean isNewNote = false;
			Note note = this.note;
			if (note == null) {
				// the note does not exist yet: create it in the parent notebook
				((EvernoteNotebookData)this.openParent()).ensureNotebook();
				
				note = new Note();
				note.setTitle(this.header.getTitle2());
				note.setNotebookGuid(((EvernoteNotebookData)this.openParent()).getGuid());
				isNewNote = true;
			} else {
				String encontent = note.getContent(); 
				if (encontent == null) {//check content instead of resources
					note = this.client.getNote2(note.getGuid(), true);
					encontent = note.getContent();
				}
				// Attaching the same bytes twice is refused with KMAppFileAttachmentException; new
				// notes skip this check.
				if (containsHash(encontent, hexHash)) {
					throw new KMAppFileAttachmentException();
				}
			}
			String mime = resource.getMime();
			// A missing MIME type is resolved from the source path and written back onto the
			// resource before the tag is added.
			if (TextUtils.isEmpty(mime)) {
				mime = AppUtility.resolveMimeType(file.getSourcePath());
				resource.setMime(mime);
			}

			// The content builder made from this note gets the new hash and MIME type; its ENML
			// then replaces the note content as a whole, and the resource is appended.
			content.addResource(hexHash, mime, null);

			String enml = content.getEnml();
			note.setContent(enml);
			note.addToResources(resource);
			note.setCreated(new Date().getTime());
			if (isNewNote) {
				// Keeping the returned note gives a newly created note its server guid.
				this.note = this.client.createNote2(note);
			} else {
				this.note = this.client.updateNote2(note);
			}
			SimpleLog.debugLog(TAG, "Upload '" + resource.getAttributes().getFileName()
					+ "' to '" + this.note.getTitle() + "'");
		} catch (FileNotFoundException e) {
			Log.e(TAG, "send_" + e.toString());
			throw new KMAppException();
		} catch (IOException e) {
			Log.e(TAG, "send_" + e.toString());
			throw new KMAppException();
		} catch (KMAppException e) {
			Log.e(TAG, "send_" + e.toString());
			throw e;
		}
	}

	private Boolean containsHash(String encontent, String hexHash) {
		Boolean ret = false;
		if (encontent != null && encontent.length() > 0) {
			String pattern = buildHashRegex(hexHash);
			Matcher matcher = Pattern.compile(pattern).matcher(encontent);
			SimpleLog.debugLog(TAG, "isMatcheHash hath=" + hexHash + " from xml=" + encontent);
			// The pattern has one capturing group, so after a successful find the groupCount test
			// always holds; null or empty content never matches.
			if (matcher.find() && matcher.groupCount() == 1) {
				ret = true;
			}
		}
		return ret;
	}
	public static String buildHashRegex(
			String hexHash) {
		// Matches an en-media tag whose hash attribute equals the hex text, either self-closing or
		// with an end tag, e.g. <en-media type="image/png" hash="ab12"/>; hex digits contain no
		// regex metacharacters.
		return "<\\s*en-media[^<>]+hash\\s*=\\s*\"" + hexHash + "\"[^<>]*(/>|></en-media>)";
	}
	public void deleteResource(EvernoteFile file)
			throws KMAppMemoryFullException, KMAppAuthException, KMAppNetworkException, KMAppDataNotExist, KMAppException {
		SimpleLog.debugLog(TAG, "deleteFile In");
		// Works on a freshly read note, so the resource list and content come from the server
		// rather than from the cache.
		Note nte = this.client.getNote2(this.getGuid(), true);
		String hash = null;
		List<Resource> resources = new ArrayList<Resource>();
		if (nte != null && nte.getResources() != null) {
			for (Resource resc : nte.getResources()) {
				if (resc != null) {
					// All resources except the one with the file's guid are kept; the hash comes
					// from the file's own resource data.
					if (resc.getGuid().equals(file.getGuid())) {
						hash = EvernoteUtil.bytesToHex(file.getBodyHash());
						continue;
					} else {
						resources.add(resc);
					}
				}
			}
		}
		// Both the resource and its tag must be present; otherwise nothing changes and
		// KMAppDataNotExist is thrown.
		if (hash != null && containsHash(nte.getContent(), hash)) {
			String matchRegex = buildHashRegex(hash);
			SimpleLog.debugLog(TAG, "delete hath=" + hash + " from content=" + nte.getContent());
			// Only the first matching tag is removed; further tags with the same hash stay.
			String content = nte.getContent().replaceFirst(matchRegex, "");
			SimpleLog.debugLog(TAG, "replace content=" + content + " by regex=" + matchRegex);
			nte.setContent(content);
			nte.setResources(resources);
			nte.setCreated(new Date().getTime());
			this.note = this.client.updateNote2(nte);
		} else {
			throw new KMAppDataNotExist();
		}
		SimpleLog.debugLog(TAG, "deleteFile Out");
	}

	@Override
	public String getDescription() {
		SimpleLog.debugLog(TAG, "toParam In");
		EvernoteNotebookData root = (EvernoteNotebookData) this.openParent();
		String rootStr = (root != null) ? root.getGuid() : ""; 
		String folderStr = this.getGuid();
		// The same three-part layout as for a file, with an empty third part for the attachment.
		String ret = AppUtility.joinLengthPrefixed(new String[] {
				rootStr,
				folderStr,
				"" });
		SimpleLog.debugLog(TAG, "toParam Out:" + ret);
		return ret;
	}

	@Override
	public String getMimeType() {
		String ret = this.getDescription().replace(':', '/');
		int start = ret.indexOf('/');
		return ret.substring(start,  ret.length());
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

    @Override
    public List<DownloadItem> searchChildren(String[] qurey, boolean bFolderOnly, Handler callback) throws KMAppException {
		SimpleLog.debugLog(TAG, "wordSearch In");
		List<DownloadItem> list = new ArrayList<DownloadItem>();
		if (qurey != null && qurey.length > 0) {
			// Unlike listChildren, the note is kept local and this.note is left unchanged; a null
			// or empty query gives an empty list.
			Note note = this.client.getNote2(this.getGuid(), false);
			if (note != null) {
				collectMatches(list, qurey, note, this.openParent().openParent(), this.openParent(), this, client, null, null);
			}
		}
		SimpleLog.debugLog(TAG, "wordSearch Out");
		return list;
    }
	// Adds the note's named resources whose file name contains the first keyword (all of them if there is none)
	public static void collectMatches(
			List<DownloadItem> list,
			String[] keywords,
			Note note,
			DownloadItem book,
			DownloadItem shelf,
			DownloadItem file,
			EvernoteStorage client,
			List<String> bookGuids,
			List<EvernoteNotebookData> books) throws KMAppException {
		// Only the first keyword counts, compared case-insensitively as a substring; no keywords,
		// or an empty first keyword, match every named resource.
		String keyword = (keywords != null) ? keywords[0].toLowerCase() : null; 
		if (note.getResources() != null) {
			DownloadItem parent = file;
			DownloadItem grandParent = shelf;
			for (Resource res : note.getResources()) {
				ResourceAttributes ra = res.getAttributes();
				// Resources with no attributes, or with a null or empty file name, are never
				// listed.
				if (ra != null) {
					String fileName = ra.getFileName();
					if (fileName != null && fileName.length() > 0) {
						Boolean isHit = false;
						if (keyword != null && keyword.length() > 0) {
							if (fileName != null && fileName.toLowerCase().contains(keyword)) {
								isHit = true;
							}
						} else {
							isHit = true;
						}
						if (isHit) {
							// The parent note object is built once, on the first hit, and shared
							// by all later hits from the same note.
							if (parent == null) {
								// The notebook is looked up by index in the parallel guid and
								// notebook lists; on a miss it is fetched and appended to both
								// lists, so later notes from the same notebook reuse it.
								if (bookGuids != null && books != null) {
									int index = bookGuids.indexOf(note.getNotebookGuid());
									if (index != -1) {
										grandParent = books.get(index);
									}
								}
								if (grandParent == null) {
									grandParent = new EvernoteNotebookData(((EvernoteNotebooks)book), client, 
											client.getNotebook2(note.getNotebookGuid()));
									books.add((EvernoteNotebookData) grandParent);
									bookGuids.add(note.getNotebookGuid());
								}
								parent = new EvernoteNote((EvernoteNotebookData) grandParent, client, note);
							}
							SimpleLog.debugLog(TAG, "wordSearch hit, resource=" + ra.getFileName() + "parent=" + parent.getName2() + 
									"grandparent=" + grandParent.getName2());
							list.add(new EvernoteFile((EvernoteNote)parent, client, res));
						}
					}
				}
			}
		}
	}

}
