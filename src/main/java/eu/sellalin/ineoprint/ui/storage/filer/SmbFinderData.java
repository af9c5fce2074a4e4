/*
 * Builds the finder for an SmbAccountInfo account: the constructor stores the account and an
 * SmbStorage built from the Context and that account, and buildFolderTree wraps a root folder in
 * an SmbFolderTree.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import android.content.Context;

import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.smb.SmbAccountInfo;
import eu.sellalin.ineoprint.ui.storage.smb.SmbStorage;

public class SmbFinderData extends FileFinder
{
	public SmbFinderData(Context context, SmbAccountInfo account)
	{
		SimpleLog.debugLog("SmbFinderData", "SmbFinderData In");
		
		this.account = account;
		// The module is built directly rather than through StorageModuleFactory and needs the
		// Context.
		storage = new SmbStorage(context, account);
		
		SimpleLog.debugLog("SmbFinderData", "SmbFinderData Out End");
	}

	@Override
	public FolderTree buildFolderTree(Folder rootFolder)
	{
		SimpleLog.debugLog("SmbFinderData", "getFolderTree In");
		
		SmbFolderTree tree = null;
		tree = new SmbFolderTree(rootFolder);
		
		SimpleLog.debugLog("SmbFinderData", "getFolderTree Out End");
		return tree;
	}
}
