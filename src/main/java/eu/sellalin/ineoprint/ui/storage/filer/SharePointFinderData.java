/*
 * Builds the finder for SharePointFinderData accounts, which need an Activity both for the storage
 * module and for sign-in. Before each root listing, node listing or search, the account is
 * reloaded from AccountManager and a new storage module replaces the inherited one, and only then
 * does the FileFinder implementation run. When a task fails with KMAppAuthException,
 * onExceptionOccurred starts the remote authentication activity for the account.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import android.app.Activity;
import android.os.Handler;

import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.FolderSource;
import eu.sellalin.ineoprint.ui.storage.StorageModuleFactory;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointStorage;

public class SharePointFinderData extends FileFinder
{
	/**
	 * Passed to the storage factory and used to start the authentication activity.
	 */
	Activity activity = null;
	
	public SharePointFinderData(AccountDataInfo account, Activity activity)
	{
		SimpleLog.debugLog("SharePointFinderData", "DropBoxFinderData In");
		
		this.account = account;
		this.activity = activity;
		
		// This first module is replaced by getFinderModule at the start of each list or search
		// call.
		storage = StorageModuleFactory.getInstance().createStorageModule(this.account, this.activity);
		
		SimpleLog.debugLog("SharePointFinderData", "DropBoxFinderData Out End");
	}
	
	@Override
	public FolderTree buildFolderTree(Folder rootFolder)
	{
		SimpleLog.debugLog("SharePointFinderData", "getFolderTree In");
		
		SharePointFolderTree tree = null;
		
		tree = new SharePointFolderTree(rootFolder);
		
		SimpleLog.debugLog("SharePointFinderData", "getFolderTree Out End");
		return tree;
	}

	@Override
	public int getRootList(Handler uiHandler, FinderListener actionListener)
	{
		SimpleLog.debugLog("SharePointFinderData", "getRootList In");
		
		// The storage field is replaced before delegating, so the base call works with a module
		// built from the current account data.
		storage = getFinderModule();
		int errorCode = super.getRootList(uiHandler, actionListener);
		
		SimpleLog.debugLog("SharePointFinderData", "getRootList Out End");
		return errorCode;
	}

	@Override
	public int updateListFromNode(Handler uiHandler, FinderListener actionListener, FolderTree.FolderTreeItem folderTreeItem)
	{
		SimpleLog.debugLog("SharePointFinderData", "getList In");
		
		storage = getFinderModule();
		int errorCode = super.updateListFromNode(uiHandler, actionListener, folderTreeItem);
		
		SimpleLog.debugLog("SharePointFinderData", "getList Out End");
		return errorCode;
	}

	@Override
	public int searchFiles(Handler uiHandler, FinderListener actionListener, Folder parentFolder, String[] keywords)
	{
		SimpleLog.debugLog("SharePointFinderData", "serach In");
		
		storage = getFinderModule();
		int errorCode = super.searchFiles(uiHandler, actionListener, parentFolder, keywords);
		
		SimpleLog.debugLog("SharePointFinderData", "serach Out End");
		return errorCode;
	}
	
	@Override
	protected void onExceptionOccurred(KMAppException e, int task)
	{
		SimpleLog.debugLog("SharePointFinderData", "onExceptionOccurred In");
		
		// Only authentication failures are handled; other exceptions are not acted on here, and
		// the base implementation is not called.
		if(e instanceof KMAppAuthException)
		{
			SharePointStorage.startRemoteAuthActivity(activity, account.getId());
		}
		
		SimpleLog.debugLog("SharePointFinderData", "onExceptionOccurred Out End");
	}
	
	// Reloads the account and creates a fresh storage module for it
	private FolderSource getFinderModule()
	{
		SimpleLog.debugLog("SharePointFinderData", "getFinderModule In");
		
		AccountManager am = AccountManager.getInstance();
		if(am != null)
		{
			// The account field itself is overwritten, so later calls and onExceptionOccurred use
			// the reloaded data; without a manager the stored account is kept.
			account = am.getInfo(account.getId());
		}
		
		FolderSource storage = StorageModuleFactory.getInstance().createStorageModule(account, activity);
		
		SimpleLog.debugLog("SharePointFinderData", "getFinderModule In");
		return storage;
	}
}
