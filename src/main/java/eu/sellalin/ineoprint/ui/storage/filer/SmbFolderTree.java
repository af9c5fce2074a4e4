/*
 * Folder tree used by SmbFinderData; its constructor passes the root folder to FolderTree and logs
 * entry and exit.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.Folder;

public class SmbFolderTree extends FolderTree
{
	public SmbFolderTree(Folder rootFolder)
	{
		super(rootFolder);
		SimpleLog.debugLog("SmbFolderTree", "SmbFolderTree In");
		SimpleLog.debugLog("SmbFolderTree", "SmbFolderTree Out End");
	}

	@Override
	public FolderTreeItem seek(String folderId, FolderTreeItem item)
	{
		return null;
	}
}
