/*
 * Base for Dropbox files and folders: holds the owning storage, the parent folder and the cached
 * metadata Entry. An item built from a name gets its Entry on first use of getEntry. The path is
 * built from the parent's own Entry, which can in turn fetch metadata up the parent chain.
 */
package eu.sellalin.ineoprint.ui.storage.dropbox;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.exception.DropboxException;

import eu.sellalin.ineoprint.ui.common.exception.KMAppNetworkException;

public class DropboxItem {
	protected DropboxStorage storage;
	private String name;
	private DropboxFolder parentFolder;

	protected String folderPath = null;
	protected String fileName;

	private DropboxAPI.Entry entry;

	protected DropboxItem(DropboxStorage storage) {
		this.storage = storage;
	}

	protected DropboxItem(DropboxStorage storage, DropboxFolder folder, DropboxAPI.Entry entry) {
		this.storage = storage;
		this.parentFolder = folder;
		setEntry(entry);
	}

	protected DropboxItem(DropboxStorage storage, DropboxFolder folder, String name) {
		this.storage = storage;
		this.parentFolder = folder;
		this.name = name;
	}

	protected DropboxAPI.Entry getEntry() throws KMAppNetworkException {
		if (entry == null) {
			try {
				// The true argument asks for a folder's contents along with its own metadata.
				setEntry(getStorage().getApi().metadata(getPath(), 0, null, true, null));
			} catch (DropboxException e) {
				throw new KMAppNetworkException();
			}
		}
		return entry;
	}

	private String getPath() throws KMAppNetworkException {
		if (parentFolder == null || name == null) {
			return "/";
		}
		String parentPath = parentFolder.getEntry().path;
		// Avoids a double slash, so parent "/" with "a.pdf" gives "/a.pdf", while "/docs" gives
		// "/docs/a.pdf".
		return parentPath.endsWith("/") ? parentPath + name : parentPath + "/" + name;
	}

	protected void setEntry(DropboxAPI.Entry entry) {
		this.entry = entry;
	}

	protected String getName2() throws KMAppNetworkException {
		return name;
	}

	protected DropboxStorage getStorage() {
		return this.storage;
	}

	protected DropboxFolder getParentFolder2() {
		return parentFolder;
	}

}
