/*
 * Toggles a folder tree row by asking the adapter's tree view action listener, with the row item
 * read from the clicked view's tag; the item's current isOpened state picks onFolderClose or
 * onFolderOpen.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import android.view.View;

/**
 * Expander icon of a folder tree row: opens a closed folder, closes an open one. The row's
 * folder comes from the view tag set in getView.
 */
class FolderExpandClickListener implements View.OnClickListener {
    final FolderTreeListView.FolderTreeAdapter adapter;

    FolderExpandClickListener(final FolderTreeListView.FolderTreeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        FolderTree.FolderTreeItem item = (FolderTree.FolderTreeItem) v.getTag();
        FolderTreeListView.FolderActionListener listener = adapter.treeView.actionListener;
        // A view with no tag, or a tree view with no action listener set, makes the click do
        // nothing.
        if (item != null && listener != null) {
            if (item.isOpened()) {
                listener.onFolderClose(item);
            } else {
                listener.onFolderOpen(item);
            }
        }
    }
}
