/*
 * Keeps FolderTree's construction from a root folder unchanged and replaces only the id search,
 * whatever id or start item it is given.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.storage.Folder;

public class EvernoteFolderTree extends FolderTree
{
	public EvernoteFolderTree(Folder rootFolder)
	{
		super(rootFolder);
	}

	/**
	 * Always null, so folder id lookups find nothing.
	 */
	@Override
	public FolderTreeItem seek(String folderId, FolderTreeItem item)
	{
		return null;
	}
}
