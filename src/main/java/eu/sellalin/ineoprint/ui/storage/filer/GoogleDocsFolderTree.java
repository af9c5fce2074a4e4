/*
 * A FolderTree that the superclass builds from a root Folder; its seek returns null for every path
 * and starting item.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.Folder;

public class GoogleDocsFolderTree extends FolderTree {
	private static final String TAG = "GoogleDocsFolderTree";

	public GoogleDocsFolderTree(Folder folder) {
		super(folder);
		SimpleLog.debugLog(TAG, "GoogleDocsFolderTree In");
		SimpleLog.debugLog(TAG, "GoogleDocsFolderTree Out End");
	}


	@Override
	public FolderTreeItem seek(String path, FolderTreeItem item) {
		return null;
	}

}
