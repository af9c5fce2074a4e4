/*
 * Opens a Folder by its id, passing a Handler; failures throw KMAppException.
 */
package eu.sellalin.ineoprint.ui.storage;

import android.os.Handler;

import eu.sellalin.ineoprint.ui.common.exception.KMAppException;

public interface FolderOpener {
	public abstract Folder openFolder(String id, Handler handler)
			throws KMAppException;
}
