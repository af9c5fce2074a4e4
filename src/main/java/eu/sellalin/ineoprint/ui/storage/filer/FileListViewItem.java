/*
 * Pairs a SelectedFilerData with a boolean; both fields are public and writable, and the
 * constructor sets only the item, so the flag starts false.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

/**
 * One row of the file list: the selectable item (account and storage item) and whether the row
 * is currently selected.
 */
public class FileListViewItem {
    public SelectedFilerData item = null;
    // true while the row is selected (shows the check mark)
    public boolean folder = false;

    public FileListViewItem(SelectedFilerData item) {
        this.item = item;
    }
}
