/*
 * Declares the common contract for a storage entry, file or folder: name, size, modified time, id,
 * MIME type, description and parent path, plus rename, move and child removal, with most methods
 * throwing KMAppException. FileDownloader reads getName2, isFolder and getSize2 through it and
 * calls refresh when cancelling.
 */
package eu.sellalin.ineoprint.ui.storage;

import eu.sellalin.ineoprint.ui.common.exception.KMAppDataAlreadyExist;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;

public interface DownloadItem {

	public abstract void refresh();
	public abstract String getName2() throws KMAppException;
	public abstract long getSize2() throws KMAppException;
	public abstract long getModifiedTime() throws KMAppException;
	public abstract void rename(String newName) throws KMAppException, KMAppDataAlreadyExist;
	public abstract boolean moveTo(String destFolderId, String description) throws KMAppException;
	public abstract boolean isFolder() throws KMAppException;
	public abstract String getMimeType();
	public abstract String getId();
	public abstract boolean removeChild(final String name) throws KMAppException;
	public abstract boolean isRemovable() throws KMAppException;
	public abstract String getDescription() throws KMAppException;
	public abstract String getParentPath() throws KMAppException;

}
