/*
 * Runs the contextual action mode for deleting mails. It inflates the delete menu and calls the
 * activity's deleteSelectedMails when the delete item is chosen. When the mode ends, it clears the
 * activity's actionMode reference and unselects every highlighted row.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import eu.sellalin.ineoprint.R;

import java.util.ArrayList;

/**
 * 메일 삭제 기능 관련 Callback 클래스.
 */
class DeleteActionCallback implements ActionMode.Callback {
	final MailListAndBodyActivity activity;

	DeleteActionCallback(MailListAndBodyActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete:
			activity.deleteSelectedMails();
			// Finishing the mode leads to onDestroyActionMode, which clears any selection still
			// left in the adapter.
			mode.finish();
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		activity.getMenuInflater().inflate(R.menu.delete_cab_menu, menu);
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

		if (activity.mailAdapter != null) {

			activity.actionMode = null;

			if (activity.mailAdapter.hasSelection()) {
				ArrayList<Integer> list = activity.mailAdapter
						.getSelectedPositions();
				// toggleSelection flips a flag, so toggling exactly the selected positions turns
				// each one back off and leaves nothing selected.
				for (int i = 0; i < list.size(); ++i)
					activity.mailAdapter.toggleSelection(list.get(i));

				activity.mailAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}
}
