/*
 * List adapter for search results that lets the user drill into result folders and come back.
 * setListItems sets the top-level results and clears the history; addSubFolderInfo caches item
 * lists per folder, and moveTo switches to a cached list, pushing the current one onto a stack
 * that back pops. Cached lists are matched by folder getDescription(), so addSubFolderInfo must
 * run for a folder before moveTo can open it. sortSearchList reorders the current list in place on
 * its FolderInfo, which is the same object held in the cache, and updateLocalStorageNode patches
 * renamed local items in both the current list and every cached one.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import android.content.Context;

import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.local.LocalStorageFile;
import eu.sellalin.ineoprint.ui.storage.local.LocalStorageFolder;

import java.util.ArrayList;
import java.util.Stack;

public class SearchResultListAdapter extends FileListAdapter
{
	/**
	 * Cache of item lists per opened result folder; addSubFolderInfo keeps at most one entry per
	 * folder description.
	 */
	private ArrayList<FolderInfo> folderInfos = new ArrayList<FolderInfo>();
	/**
	 * Null until setListItems or moveTo runs; its folder is null at the top level.
	 */
	private FolderInfo currentFolder = null;
	/**
	 * Levels to return to; its size drives canGoBack and isInSubFolder.
	 */
	private Stack<FolderInfo> history = new Stack<FolderInfo>();
	/**
	 * Kept only so callers can read them back through getKeywords and getSearchFolder.
	 */
	private String[] keywords = null;
	private FolderTree.FolderTreeItem searchFolder = null;
	
	public SearchResultListAdapter(Context context, SelectMode selectMode, String[] keywords, FolderTree.FolderTreeItem searchFolder)
	{
		super(context, selectMode);
		
		this.keywords = keywords;
		this.searchFolder = searchFolder;
		
		SimpleLog.debugLog("SearchResultListAdapter", "SearchResultListAdapter In");
		SimpleLog.debugLog("SearchResultListAdapter", "SearchResultListAdapter Out End");
	}

	public void addSubFolderInfo(Folder folder, ArrayList<FileListViewItem> items)
	{
		SimpleLog.debugLog("SearchResultListAdapter", "addSubFolderInfo In");
		
		if(null != folder && null != items && null != folderInfos)
		{
			FolderInfo info = getSubFolderInfo(folder);
			if(info != null)
			{
				// An older entry for the same description is dropped, so re-adding a folder
				// replaces its list and moves it to the end.
				folderInfos.remove(info);
			}
			
			info = new FolderInfo(folder, items);
			folderInfos.add(info);
		}
		
		SimpleLog.debugLog("SearchResultListAdapter", "addSubFolderInfo Out End");
	}

	/**
	 * Linear scan returning the first cached entry whose folder description equals the given
	 * folder's; null when none matches or either input is null.
	 */
	private FolderInfo getSubFolderInfo(Folder folder)
	{
		SimpleLog.debugLog("SearchResultListAdapter", "getSubFolderInfo In");
		
		FolderInfo getedFolder = null;
		
		if(null != folderInfos && null != folder)
		{
			for(FolderInfo info : folderInfos)
			{
				try
				{
					// An entry whose description lookup throws is skipped and the scan goes on
					// with the next one.
					if(info.folder.getDescription().equals(folder.getDescription()))
					{
						getedFolder = info;
						break;
					}
				}
				catch (KMAppException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		SimpleLog.debugLog("SearchResultListAdapter", "getSubFolderInfo Out End");
		
		return getedFolder;
	}

	/**
	 * Returns false and changes nothing when the folder has no cached entry; otherwise the current
	 * level is pushed before switching, so back can restore it.
	 */
	public boolean moveTo(Folder folder)
	{
		SimpleLog.debugLog("SearchResultListAdapter", "moveTo In");
		
		boolean bResult = false;
		
		if(null != folder)
		{
			FolderInfo info = getSubFolderInfo(folder);
			if(null != info)
			{
				if(null != history)
				{
					history.push(currentFolder);
					currentFolder = info;
					
					// Sorting happens before display, and it rewrites the cached entry's list, so
					// returning to this folder later shows the sorted order.
					sortSearchList();
					super.setListItems(currentFolder.items);
					notifyDataSetChanged();
					
					bResult = true;
				}
			}
		}

		SimpleLog.debugLog("SearchResultListAdapter", "moveTo Out End");
		
		return bResult;
	}

	/**
	 * Callers should check canGoBack first, since Stack.pop on an empty stack throws
	 * EmptyStackException. With bSort false the state moves back but the shown list is not
	 * replaced or refreshed.
	 */
	public void back(boolean bSort)
	{
		SimpleLog.debugLog("SearchResultListAdapter", "back In");
		
		if(null != history)
		{
			currentFolder = history.pop();
			if(bSort && null != currentFolder)
			{
				// After the pop, a non-empty history means the restored level is still a
				// subfolder; the top-level list is shown as stored, without re-sorting.
				if(isInSubFolder())
				{
					sortSearchList();
				}
				
				super.setListItems(currentFolder.items);
				notifyDataSetChanged();
			}
		}
		
		SimpleLog.debugLog("SearchResultListAdapter", "back Out End");
	}

	@Override
	public void setListItems(ArrayList<FileListViewItem> list)
	{
		SimpleLog.debugLog("SearchResultListAdapter", "setListItems In");
		
		// Replacing the list starts a new result set: the history is emptied and the new top level
		// gets a FolderInfo with a null folder.
		if(null != history)
		{
			history.clear();
			currentFolder = new FolderInfo(null, list);
		}
		super.setListItems(list);
		
		SimpleLog.debugLog("SearchResultListAdapter", "setListItems Out End");
	}

	public ArrayList<FileListViewItem> getCurrentFileList()
	{
		SimpleLog.debugLog("SearchResultListAdapter", "getCurrentFileList In");
		SimpleLog.debugLog("SearchResultListAdapter", "getCurrentFileList Out End");
		// The list returned is whatever the base adapter currently shows, which moveTo and back
		// replace.
		return getListItems();
	}

	public boolean canGoBack()
	{
		SimpleLog.debugLog("SearchResultListAdapter", "canGoBack In");
		
		boolean bResult = false;
		if(null != history && history.size() > 0)
		{
			bResult = true;
		}
		SimpleLog.debugLog("SearchResultListAdapter", "canGoBack Out End");
		return bResult;
	}

	public boolean isInSubFolder()
	{
		SimpleLog.debugLog("SearchResultListAdapter", "isInSubFolder In");
		SimpleLog.debugLog("SearchResultListAdapter", "isInSubFolder Out End");
		// Being in a subfolder is defined as having a level to go back to.
		return canGoBack();
	}

	public FileListViewItem get(int position)
	{
		SimpleLog.debugLog("SearchResultListAdapter", "get In");
		
		FileListViewItem item = null;
		
		ArrayList<FileListViewItem> list = getListItems();
		if(null != list)
		{
			// ArrayList.get throws IndexOutOfBoundsException for a position outside the list; null
			// is returned only when the base adapter has no list.
			item = list.get(position);
		}
		
		SimpleLog.debugLog("SearchResultListAdapter", "get Out End");
		return item;
	}

	public Folder getCurrentFolderData()
	{
		SimpleLog.debugLog("SearchResultListAdapter", "getCurrentFolderData In");
		
		Folder file = null;
		
		if(currentFolder != null)
		{
			file = currentFolder.folder;
		}
		
		SimpleLog.debugLog("SearchResultListAdapter", "getCurrentFolderData Out End");
		return file;
	}

	public String[] getKeywords()
	{
		SimpleLog.debugLog("SearchResultListAdapter", "getKeywords In");
		SimpleLog.debugLog("SearchResultListAdapter", "getKeywords Out End");
		return keywords;
	}

	public FolderTree.FolderTreeItem getSearchFolder()
	{
		SimpleLog.debugLog("SearchResultListAdapter", "getSearchFolder In");
		SimpleLog.debugLog("SearchResultListAdapter", "getSearchFolder Out End");
		return searchFolder;
	}
	
	// Reorders the current items: sorted folders first, then sorted files
	private void sortSearchList()
	{
		SimpleLog.debugLog("SearchResultListAdapter", "sortSearchList In");
		
		ArrayList<Folder> folders = new ArrayList<Folder>();
		ArrayList<DownloadableFile> files = new ArrayList<DownloadableFile>();
		
		// Requires currentFolder to be set. Items are split by isFolder(), and an item whose check
		// throws goes into neither group and is left out of the rebuilt list.
		ArrayList<FileListViewItem> items = currentFolder.items;
		for(FileListViewItem viewItem : items)
		{
			try
			{
				if(viewItem.item.item.isFolder())
				{
					Folder folder = (Folder)viewItem.item.item;
					folders.add(folder);
				}
				else
				{
					DownloadableFile file = (DownloadableFile)viewItem.item.item;
					files.add(file);
				}
			}
			catch (KMAppException e)
			{
				e.printStackTrace();
			}
		}
		
		// Folders and files are sorted separately by the Util preference sorts, so folders always
		// come before files in the result.
		folders = Util.sortFilesByPreference(folders, context);
		files = Util.sortItemsByPreference(files, context);
		
		ArrayList<FileListViewItem> list = new ArrayList<FileListViewItem>();
		for(Folder folder : folders)
		{
			for(FileListViewItem viewItem : items)
			{
				// Sorted objects are matched back to their view items by reference, for example
				// items [fileA, folderB, fileC] become [folderB, then fileA and fileC in sorted
				// order].
				if(folder == viewItem.item.item)
				{
					list.add(viewItem);
				}
			}
		}
		for(DownloadableFile file : files)
		{
			for(FileListViewItem viewItem : items)
			{
				if(file == viewItem.item.item)
				{
					list.add(viewItem);
				}
			}
		}
		
		// The rebuilt list replaces the one on the shared FolderInfo, which also updates the
		// cached entry in folderInfos.
		currentFolder.items = list;
		
		SimpleLog.debugLog("SearchResultListAdapter", "sortSearchList Out End");
	}

	public void sortAndRefresh()
	{
		SimpleLog.debugLog("SearchResultListAdapter", "sortSearchList In");
		
		// Sorts the current level and hands the new list to the base adapter before notifying the
		// view.
		sortSearchList();
		super.setListItems(currentFolder.items);
		notifyDataSetChanged();

		SimpleLog.debugLog("SearchResultListAdapter", "getSearchFolder Out End");
	}

	public void removeData(DownloadItem downloaded)
	{
		SimpleLog.debugLog("SearchResultListAdapter", "removeData In");

		// Only the current level's list is searched; cached lists for other folders keep the item.
		// The view is not notified here.
		ArrayList<FileListViewItem> items = currentFolder.items;
		for(FileListViewItem viewItem : items)
		{
			if(viewItem.item.item.equals(downloaded))
			{
				items.remove(viewItem);
				// Stopping right after the removal avoids continuing the for-each over a modified
				// list, which would throw ConcurrentModificationException; only the first match is
				// removed.
				break;
			}
		}

		SimpleLog.debugLog("SearchResultListAdapter", "removeData Out End");
	}

	/**
	 * Finds every folder or file whose getMimeType() equals fileId, first on the current level and
	 * then in all cached levels, and overwrites its path and names; files also get the new
	 * modified time and size. The casts assume local storage items.
	 */
	public void updateLocalStorageNode(String fileId, String path, String fileName, long lastModifiedTime, long fileSize)
	{
		SimpleLog.debugLog("SearchResultListAdapter", "updateLocalStorageNode In");
		
		if(currentFolder != null)
		{
			if(currentFolder.folder != null)
			{
				// The current folder itself may be the renamed one, so it is checked before its
				// items.
				if(((LocalStorageFolder)currentFolder.folder).getMimeType().equals(fileId))
				{
					((LocalStorageFolder)currentFolder.folder).setPath(path);
					((LocalStorageFolder)currentFolder.folder).setFolderName(fileName);
					((LocalStorageFolder)currentFolder.folder).setDisplayName(fileName);
				}
			}
			
			if(currentFolder.items != null)
			{
				for(FileListViewItem item : currentFolder.items)
				{
					if(item.item.item != null)
					{
						try
						{
							if(item.item.item.isFolder())
							{
								if(((LocalStorageFolder)item.item.item).getMimeType().equals(fileId))
								{
									((LocalStorageFolder)item.item.item).setPath(path);
									((LocalStorageFolder)item.item.item).setFolderName(fileName);
									((LocalStorageFolder)item.item.item).setDisplayName(fileName);
								}
							}
							else
							{
								if(((LocalStorageFile)item.item.item).getMimeType().equals(fileId))
								{
									((LocalStorageFile)item.item.item).setPath(path);
									((LocalStorageFile)item.item.item).setFileName(fileName);
									((LocalStorageFile)item.item.item).setDisplayName(fileName);
									((LocalStorageFile)item.item.item).setLastUpdate(lastModifiedTime);
									((LocalStorageFile)item.item.item).setSize(fileSize);
								}
							}
						}
						catch (KMAppException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		
		// The same objects can sit in both the current level and the cache; setting the same
		// values twice leaves them unchanged.
		if(folderInfos != null)
		{
			for(FolderInfo folderInfo : folderInfos)
			{
				if(folderInfo.folder != null)
				{
					if(((LocalStorageFolder)folderInfo.folder).getMimeType().equals(fileId))
					{
						((LocalStorageFolder)folderInfo.folder).setPath(path);
						((LocalStorageFolder)folderInfo.folder).setFolderName(fileName);
						((LocalStorageFolder)folderInfo.folder).setDisplayName(fileName);
					}
				}
				
				if(folderInfo.items != null)
				{
					for(FileListViewItem item : folderInfo.items)
					{
						if(item.item.item != null)
						{
							try
							{
								if(item.item.item.isFolder())
								{
									if(((LocalStorageFolder)item.item.item).getMimeType().equals(fileId))
									{
										((LocalStorageFolder)item.item.item).setPath(path);
										((LocalStorageFolder)item.item.item).setFolderName(fileName);
										((LocalStorageFolder)item.item.item).setDisplayName(fileName);
									}
								}
								else
								{
									if(((LocalStorageFile)item.item.item).getMimeType().equals(fileId))
									{
										((LocalStorageFile)item.item.item).setPath(path);
										((LocalStorageFile)item.item.item).setFileName(fileName);
										((LocalStorageFile)item.item.item).setDisplayName(fileName);
										((LocalStorageFile)item.item.item).setLastUpdate(lastModifiedTime);
										((LocalStorageFile)item.item.item).setSize(fileSize);
									}
								}
							}
							catch (KMAppException e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
		
		// One refresh after all updates covers both the current list and any cached entry that
		// will be shown later.
		notifyDataSetChanged();
		
		SimpleLog.debugLog("SearchResultListAdapter", "updateLocalStorageNode Out End");
	}

	/**
	 * Pairs a folder with the items shown inside it; a null folder marks the top-level result
	 * list.
	 */
	private class FolderInfo
	{
		private Folder folder = null;
		private ArrayList<FileListViewItem> items = null;
		
		private FolderInfo(Folder folder, ArrayList<FileListViewItem> items)
		{
			SimpleLog.debugLog("SearchResultListAdapter", "FolderInfo In");
			
			this.folder = folder;
			this.items = items;
			
			SimpleLog.debugLog("SearchResultListAdapter", "FolderInfo Out End");
		}
	}
}
