/*
 * Builds the finder for a DropBoxFinderData account: the constructor stores the account and then
 * asks StorageModuleFactory for a storage module, and buildFolderTree wraps a given root folder in
 * a DropBoxFolderTree. The listing and searching logic stays in FileFinder, which works through
 * the inherited account and storage fields set here.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.StorageModuleFactory;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;

public class DropBoxFinderData extends FileFinder
{
	public DropBoxFinderData(AccountDataInfo account)
	{
		SimpleLog.debugLog("DropBoxFinderData", "DropBoxFinderData In");

		this.account = account;
		// The account must be assigned first, because setFinderModule passes this.account to the
		// factory.
		setFinderModule();

		SimpleLog.debugLog("DropBoxFinderData", "DropBoxFinderData Out End");
	}

	@Override
	public FolderTree buildFolderTree(Folder rootFolder)
	{
		SimpleLog.debugLog("DropBoxFinderData", "getFolderTree In");
		
		DropBoxFolderTree tree = null;
		
		// A new tree is created on each call and nothing is cached, so each caller gets its own
		// tree for the given root.
		tree = new DropBoxFolderTree(rootFolder);

		SimpleLog.debugLog("DropBoxFinderData", "getFolderTree Out End");
		return tree;
	}

	private void setFinderModule()
	{
		SimpleLog.debugLog("DropBoxFinderData", "setFinderModule In");

		// The factory receives a null activity here, unlike SharePointFinderData, which passes its
		// Activity.
		storage = StorageModuleFactory.getInstance().createStorageModule(account, null);

		SimpleLog.debugLog("DropBoxFinderData", "setFinderModule Out End");
	}
}
