/*
 * Filled by FileListRequest.parseFileList; size and lastModified stay 0 when the server omits
 * them.
 */
package eu.sellalin.ineoprint.ui.storage.lightstorage;

/**
 * One row of a folder listing or search result.
 */
public class FileEntry {
	public String name = null;
	public boolean isFile = false;
	public int size = 0;
	public long lastModified = 0;
}
