package eu.sellalin.ineoprint.ui.storage;

public interface ItemVisitor {
	/**
	 * Passed to Folder.send, which creates the folder and does not call it.
	 */
	public abstract void visit(DownloadItem item);
}
