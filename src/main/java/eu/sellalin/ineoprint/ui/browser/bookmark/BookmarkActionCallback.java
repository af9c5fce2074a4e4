/*
 * Drives the contextual action bar for selected bookmarks. It inflates the delete menu. On delete
 * it saves the adapter's selected positions into the activity and asks for confirmation, with a
 * BookmarkDeleteListener doing the work, then closes the mode. When the mode ends, it clears the
 * activity's action mode reference and unchecks every selected row so the list redraws without
 * highlights.
 */
package eu.sellalin.ineoprint.ui.browser.bookmark;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.Util;

import java.util.ArrayList;

class BookmarkActionCallback implements ActionMode.Callback {
	final BookmarkActivity activity;

	BookmarkActionCallback(BookmarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu was not changed here.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		activity.actionMode = null;
		if (activity.adapter.hasSelection()) {
			ArrayList<Integer> selPos = activity.adapter.getSelectedPositions();
			// Toggling each checked position once unchecks it, since only checked rows are in this
			// list.
			for (int i = 0; i < selPos.size(); i++) {
				activity.adapter.toggleSelection(selPos.get(i).intValue());
			}
			activity.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater menuInflater = activity.getMenuInflater();
		menuInflater.inflate(R.menu.delete_cab_menu, menu);
		return true;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.delete:
				// The positions are copied out now because finishing the mode below unchecks every
				// row; deleteItems later reads this saved list.
				activity.selectedPositions = activity.adapter.getSelectedPositions();
				BookmarkDeleteListener listener = new BookmarkDeleteListener(this);
				Util.showConfirmDialog(activity.context, R.string.web_browser_bookmark, R.string.mydocument_dialog_confirm_delete, listener);
				mode.finish();
				handled = true;
				break;
		}
		return handled;
	}

}
