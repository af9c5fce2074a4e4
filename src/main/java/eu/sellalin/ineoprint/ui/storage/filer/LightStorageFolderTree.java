/*
 * A FolderTree that the superclass builds from a root Folder; its seek returns null for every path
 * and starting item.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.Folder;

public class LightStorageFolderTree extends FolderTree {
	private static final String TAG = "LightStorageFolderTree";

	public LightStorageFolderTree(Folder folder) {
		super(folder);
		SimpleLog.debugLog(TAG, "LightStorageFolderTree In");
		SimpleLog.debugLog(TAG, "LightStorageFolderTree Out End");
	}

	@Override
	public FolderTreeItem seek(String path, FolderTreeItem item) {
		return null;
	}

}
