/*
 * Handles a long press on a folder row: it reads the FolderTreeItem stored as the row's tag and
 * passes it to the long-press listener of the tree view that owns the adapter.
 */
package eu.sellalin.ineoprint.ui.storage.filer;

import android.view.View;

/**
 * Folder row long tap listener 
 */
class FolderRowLongClickListener implements View.OnLongClickListener {

    final FolderTreeListView.FolderTreeAdapter adapter;

    FolderRowLongClickListener(final FolderTreeListView.FolderTreeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View v) {
        FolderTree.FolderTreeItem item =  (FolderTree.FolderTreeItem)v.getTag();
        boolean flag = false;
        if(item != null){
            FolderTreeListView.FolderLongPressListener listener = adapter.treeView.longPressListener;
            if(listener != null){
                listener.onFolderLongPress(item);
                flag = true;
            }
        }
        // Returns true only when a listener received the item; otherwise the press stays
        // unhandled.
        return flag;
    }

}
