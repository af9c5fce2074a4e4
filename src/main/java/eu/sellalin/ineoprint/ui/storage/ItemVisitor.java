package eu.sellalin.ineoprint.ui.storage;

public interface ItemVisitor {
	/**
	 * Passed to Folder.setChangeListener as the folder's change listener.
	 */
	public abstract void visit(DownloadItem item);
}
