/*
 * Sets up a finder over local device storage: the constructor stores the account and a new
 * LocalStorage in the inherited FileFinder fields. buildFolderTree wraps the given root folder in
 * a LocalFolderTree, whose seek walks the tree by folder description.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.local.LocalStorage;

public class LocalFinderData extends FileFinder
{
	public LocalFinderData(AccountDataInfo account)
	{
		SimpleLog.debugLog("LocalFinderData", "createFinderData In");
		
		this.account = account;
		
		// The storage module is constructed directly rather than through StorageModuleFactory, so
		// it does not depend on the account.
		LocalStorage storage = new LocalStorage();
		if(storage != null)
		{
			this.storage = storage;
		}
		
		SimpleLog.debugLog("LocalFinderData", "createFinderData Out End");
	}
	
	@Override
	public FolderTree buildFolderTree(Folder rootFolder)
	{
		SimpleLog.debugLog("LocalFinderData", "getFolderTree In");
		
		LocalFolderTree tree = null;
		
		// Each call returns a fresh tree built from rootFolder.
		tree = new LocalFolderTree(rootFolder);
		
		SimpleLog.debugLog("LocalFinderData", "getFolderTree Out End");
		return tree;
	}
}
