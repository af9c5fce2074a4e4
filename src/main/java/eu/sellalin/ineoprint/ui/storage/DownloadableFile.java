/*
 * Extends DownloadItem with file operations: downloading through a Handler, deleting, and tracking
 * a local path. FileDownloader calls getSize2 for its space check and then downloadTo(path,
 * handler, true) for each file.
 */
package eu.sellalin.ineoprint.ui.storage;

import android.os.Handler;

import eu.sellalin.ineoprint.ui.common.exception.KMAppException;

public interface DownloadableFile extends DownloadItem {
	public abstract void startDownload(Handler mHandler) throws KMAppException;
	public abstract void downloadTo(String localPath, Handler mHandler, boolean tempFile) throws KMAppException;
	public abstract void deleteNode(Handler mHandler) throws KMAppException;
	
	public abstract void setLocalPath(String localPath) throws KMAppException;
	public abstract String getLocalPath();
	public abstract Folder getParentFolder();
	public abstract String getDownloadUrl();
}
