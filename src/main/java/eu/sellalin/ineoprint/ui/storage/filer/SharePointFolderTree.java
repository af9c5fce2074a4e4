/*
 * Folder tree used by SharePointFinderData; its constructor passes the root folder to FolderTree
 * and logs entry and exit.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.Folder;

public class SharePointFolderTree extends FolderTree
{
	public SharePointFolderTree(Folder rootFolder)
	{
		super(rootFolder);
		SimpleLog.debugLog("SharePointFolderTree", "SharePointFolderTree In");
		SimpleLog.debugLog("SharePointFolderTree", "SharePointFolderTree Out End");
	}
	
	@Override
	public FolderTreeItem seek(String folderId, FolderTreeItem item)
	{
		return null;
	}
}
