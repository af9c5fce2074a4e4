/*
 * Supplies a Folder on request, or throws KMAppException.
 */
package eu.sellalin.ineoprint.ui.storage;

import eu.sellalin.ineoprint.ui.common.exception.KMAppException;

public interface FolderSource {
	public Folder getFolder() throws KMAppException;
}
