/*
 * Supplies the finder for an Evernote account: the constructor logs, keeps the account and asks
 * StorageModuleFactory for its storage module, and buildFolderTree wraps whatever root it is given
 * in an EvernoteFolderTree.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.StorageModuleFactory;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;

/**
 * Finder for an Evernote account: notebooks at the root, notes as their folders, a note's
 * attachments as its files. The storage module is created once in the constructor.
 */
public class EvernoteFinderData extends FileFinder
{
	public EvernoteFinderData(AccountDataInfo account)
	{
		SimpleLog.debugLog("EvernoteFinderData", "EvernoteFinderData In");

		this.account = account;
		storage = StorageModuleFactory.getInstance().createStorageModule(account, null);

		SimpleLog.debugLog("EvernoteFinderData", "EvernoteFinderData Out End");
	}

	@Override
	public FolderTree buildFolderTree(Folder rootFolder)
	{
		SimpleLog.debugLog("EvernoteFinderData", "getFolderTree In");

		// A new tree is made on every call and nothing is cached, so two calls give two separate
		// trees, and seek on either always returns null.
		EvernoteFolderTree tree = new EvernoteFolderTree(rootFolder);

		SimpleLog.debugLog("EvernoteFinderData", "getFolderTree Out End");
		return tree;
	}
}
