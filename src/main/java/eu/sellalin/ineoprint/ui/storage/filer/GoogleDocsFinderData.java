/*
 * A FileFinder for one account: the constructor stores the account in the inherited field and gets
 * a storage module for it from the shared StorageModuleFactory, and buildFolderTree wraps a root
 * Folder in a GoogleDocsFolderTree.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.StorageModuleFactory;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;

public class GoogleDocsFinderData extends FileFinder {
	private static final String TAG = "GoogleDocsFinderData";

	public GoogleDocsFinderData(AccountDataInfo account) {
		SimpleLog.debugLog(TAG, "GoogleDocsFinderData In");
		this.account = account;
		// The account must be stored first, because the factory is given this.account.
		storage = StorageModuleFactory.getInstance().createStorageModule(this.account, null);
		SimpleLog.debugLog(TAG, "GoogleDocsFinderData Out End");
	}

	@Override
	public FolderTree buildFolderTree(Folder root) {
		SimpleLog.debugLog(TAG, "getFolderTree In");
		FolderTree tree = new GoogleDocsFolderTree(root);
		SimpleLog.debugLog(TAG, "getFolderTree Out End");
		return tree;
	}

}
