/*
 * Forwards a click on a folder tree row to onFolderSelect of the adapter's tree view action
 * listener, passing the item stored in the clicked view's tag.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import android.view.View;

/**
 * Folder tree row: selects the row's folder, taken from the view tag set in getView.
 */
class FolderSelectClickListener implements View.OnClickListener {
    final FolderTreeListView.FolderTreeAdapter adapter;

    FolderSelectClickListener(final FolderTreeListView.FolderTreeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        FolderTree.FolderTreeItem item = (FolderTree.FolderTreeItem) v.getTag();
        FolderTreeListView.FolderActionListener listener = adapter.treeView.actionListener;
        // A view with no tag, or no action listener set on the tree view, means the click is
        // ignored.
        if (item != null && listener != null) {
            listener.onFolderSelect(item);
        }
    }
}
