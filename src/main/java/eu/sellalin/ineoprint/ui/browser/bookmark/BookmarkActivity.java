/*
 * Lists the saved bookmarks, headed by one entry that opens the history, and lets the user pick,
 * multi-select and delete them. loadItems reads rows through the BookmarkCompat bookmarks URI. A
 * tap on a bookmark returns its URL to the caller as the DATA_URL extra, while a tap on the first
 * entry opens HistoryDateActivity for a result. Long presses toggle rows and start or end the
 * action mode run by BookmarkActionCallback, which saves the selection in selectedPositions for
 * deleteItems.
 */
package eu.sellalin.ineoprint.ui.browser.bookmark;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.ActionMode;
import android.view.MenuItem;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;

import java.util.ArrayList;

public class BookmarkActivity extends BookmarkBaseActivity {

	Context activity;
	/**
	 * Last long-pressed position, set in onItemLongPress and toggled again at the end of
	 * deleteItems.
	 */
	int position;
	/**
	 * Positions chosen for deletion, filled by BookmarkActionCallback when delete is tapped and
	 * read by BookmarkDeleteListener.
	 */
	ArrayList<Integer> selectedPositions = null;
	/**
	 * The open contextual mode, or null; BookmarkActionCallback sets it back to null when the mode
	 * ends.
	 */
	ActionMode actionMode;

	private ActionMode.Callback actionModeCallback = new BookmarkActionCallback(this);

	@Override
	protected ArrayList<BookmarkItem> loadItems() {
		ArrayList<BookmarkItem> items = new ArrayList<BookmarkItem>();
		// Position 0 is this history entry, so bookmark rows start at 1; openItem and
		// onItemLongPress rely on that.
		items.add(new BookmarkItem(BookmarkItem.TYPE_HISTORY_FOLDER, getString(R.string.web_browser_history)));

		// Only rows whose bookmark column equals 1 are read.
		final Cursor cursor = getContentResolver().query(BookmarkCompat.getBookmarksUri(),
				new String[] { BookmarkCompat.getUrlColumn(), BookmarkCompat.getTitleColumn(), BookmarkCompat.getIdColumn() }, "bookmark= 1", null, null);
		if (cursor != null) {
			int titleIndex = cursor.getColumnIndex(BookmarkCompat.getTitleColumn());
			int urlIndex = cursor.getColumnIndex(BookmarkCompat.getUrlColumn());
			int idIndex = cursor.getColumnIndex(BookmarkCompat.getIdColumn());

			if (cursor.moveToFirst()) {
				do {
					String title = cursor.getString(titleIndex);
					String url = cursor.getString(urlIndex);
					// rowId stays null when the id column cannot be read; the four-argument
					// constructor stores it as both date and row id.
					String rowId = null;
					try {
						rowId = cursor.getString(idIndex);
					} catch (IllegalStateException ex) {
						// row id not readable, keep it null
					}
					BookmarkItem bookmarkItem = new BookmarkItem(BookmarkItem.TYPE_DEFAULT, title, url, rowId);
					items.add(bookmarkItem);
				}

				while (cursor.moveToNext());
			}
			cursor.close();
		}
		return items;
	}

	@Override
	protected void openItem(int selectedPosition) {
		// Any position above 0 is a bookmark whose URL is handed back. Position 0 first ends an
		// open action mode, then opens the dated history with request code 1, which
		// BookmarkBaseActivity.onActivityResult passes on.
		if (selectedPosition > 0) {
			String url = adapter.getItems().get(selectedPosition).getUrl();
			Intent intent = new Intent();
			intent.putExtra("DATA_URL", url);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			if (actionMode != null) {
				actionMode.finish();
			}
			Intent intent = new Intent(getApplication(), HistoryDateActivity.class);
			startActivityForResult(intent, 1);
		}
	}

	@Override
	protected void onItemLongPress(int selectedPosition) {

		// Saved for deleteItems, which casts activity back to remove items and toggles position.
		activity = this;
		position = selectedPosition;

		// The history entry at position 0 can't be selected.
		if (position > 0) {
			adapter.toggleSelection(position);
			adapter.notifyDataSetChanged();

			// If the toggle cleared the last checked row, the open mode ends; if no mode is open,
			// one starts.
			if (!adapter.hasSelection() && actionMode != null) {
				actionMode.finish();
			} else if (actionMode == null) {
				actionMode = startActionMode(actionModeCallback);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent = new Intent(this, KMLauncherActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
		}
		return true;
	}

	/**
	 * Deletes each saved position's row from the provider by its _id and removes the matching item
	 * from the adapter.
	 */
	void deleteItems(ArrayList<Integer> selectedPositions) {
		boolean selectionActive = adapter.hasSelection();
		// Walking from the last position down keeps lower positions valid while items are removed;
		// with [2, 5], removing 5 first leaves item 2 in place.
		for (int i = (selectedPositions.size() - 1); i >= 0; i--) {
			// selectionActive is read once before the loop, so rows are unchecked here only if
			// some were still checked when deletion began.
			if (selectionActive) {
				adapter.toggleSelection(selectedPositions.get(i));
			}
			BookmarkItem bookmarkItem = adapter.getItems().get(selectedPositions.get(i));
			// delete item
			getContentResolver()
					.delete(BookmarkCompat.getBookmarksUri(), "_id = " + bookmarkItem.getRowId(), null);
			((BookmarkBaseActivity) activity).removeItem(bookmarkItem);
		}
		if (selectionActive) {
			adapter.toggleSelection(position);
		}
		adapter.notifyDataSetChanged();
	}
}
