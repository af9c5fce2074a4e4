/*
 * Builds a tree node for a filesystem path. The name is the text after the last slash. The type is
 * checked on disk once, at construction: 0 for a file, 1 for a directory, -1 when the path is null
 * or missing. Children start as the given list or a new empty one.
 */
package eu.sellalin.ineoprint.ui.storage;

import java.io.File;
import java.util.ArrayList;

public class FileNode {
	public String name;
	public String path;
	public int type;
	public ArrayList<FileNode> children;

	public FileNode() {
		initNode(null, null, null);
	}

	public FileNode(String filePath, ArrayList<FileNode> childNodeList) {
		this.initNode(getFileName(filePath), filePath, childNodeList);
	}

	private String getFileName(String filePath) {
		String fileName = null;
		if (filePath != null) {
			String fileNameWithExtension[] = filePath.split("/");
			// For "a/b/c.txt" this yields "c.txt".
			fileName = fileNameWithExtension[fileNameWithExtension.length-1];
		}
		return fileName;
	}
	
	private void initNode(String fileName, String filePath, ArrayList<FileNode> childNodeList) {
		this.name = fileName;
		this.path = filePath;
		this.type = -1;
		if (path != null) {
			this.type = getFileType(this.path);
		}
		if (childNodeList == null) {
			this.children = new ArrayList<FileNode>();
		} else {
			// The caller's list is stored as is, not copied, so later changes to it show in this
			// node.
			this.children = childNodeList;
		}
	}
	

	// 0 = file, 1 = directory, -1 = missing
	private int getFileType(String path) {
		int type = -1;
		File file = new File(path);
		if (file.exists()) {
			if (file.isFile()) {
				type = 0;
			}
			if (file.isDirectory()) {
				type = 1;
			}
		}

		return type;
	}
	
}
