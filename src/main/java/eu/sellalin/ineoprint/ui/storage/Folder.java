/*
 * Declares the contract for a storage folder: listing and searching children, opening children,
 * subfolders and the parent, uploading, deleting, and clearing its cache. FileDownloader calls
 * listChildren(null, handler) to enumerate a folder's children for recursive download.
 */
package eu.sellalin.ineoprint.ui.storage;

import android.os.Handler;

import eu.sellalin.ineoprint.ui.common.exception.KMAppException;

import java.util.List;

public interface Folder extends DownloadItem {

	public abstract void deleteNode(Handler handler) throws KMAppException;
	public abstract void uploadFolder(Handler handler, final FileNode node) throws KMAppException;
	public abstract List<DownloadItem> searchChildren(String[] queries, boolean isImagesNeeded, Handler handler) throws KMAppException;
	public abstract List<DownloadItem> listChildren(StorageMarker marker, Handler handler) throws KMAppException;
	public abstract void send(ItemVisitor listener) throws KMAppException;
	public abstract DownloadItem getChild(String name) throws KMAppException;
	public abstract Folder getSubFolder(String name) throws KMAppException;
	public abstract Folder openParent() throws KMAppException;
	public abstract void clearCache() throws KMAppException;
	public abstract String getFolderPath();

}
