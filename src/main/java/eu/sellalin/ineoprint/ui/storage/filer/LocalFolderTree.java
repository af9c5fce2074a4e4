/*
 * Provides the folder tree used by LocalFinderData; lookups recurse through FolderTreeItem child
 * lists and compare each folder's getDescription() with the requested id.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.Folder;

import java.util.ArrayList;

public class LocalFolderTree extends FolderTree
{
	public LocalFolderTree(Folder rootFolder)
	{
		super(rootFolder);
	}

	// Depth-first search for the item whose folder description equals folderId
	@Override
	public FolderTreeItem seek(String folderId, FolderTreeItem item)
	{
		SimpleLog.debugLog("LocalFolderTree", "FolderTree In");
		
		String targetId = "";
		try
		{
			// If getDescription throws, the trace is printed and not rethrown; targetId keeps its
			// initial value and the search goes on into the children.
			targetId = item.folder.getDescription();
		}
		catch (KMAppException e)
		{
			e.printStackTrace();
		}
		
		// A match on the current item returns it at once, without visiting children.
		if(!targetId.equals(folderId))
		{
			ArrayList<FolderTreeItem> list = item.getChildNodeList();
			if(list != null)
			{
				for(FolderTreeItem child : list)
				{
					// Children are searched in list order and the first non-null hit is returned,
					// so with duplicate ids the earliest in depth-first order wins.
					FolderTreeItem seekResult = seek(folderId, child);
					if(null != seekResult)
					{
						return seekResult;
					}
				}
			}
			else
			{
				if(targetId.equals(folderId))
				{
					return item;
				}
			}
			
			SimpleLog.debugLog("LocalFolderTree", "FolderTree Out End");
			// No match in this subtree, so null is returned to the caller, which then tries the
			// next sibling.
			item = null;
		}
		
		return item;
	}
}
