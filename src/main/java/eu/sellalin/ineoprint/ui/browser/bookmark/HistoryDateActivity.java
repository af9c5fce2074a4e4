/*
 * Lists the dates found in the history database and opens HistoryActivity for a tapped date with
 * request code 1, so a URL picked there comes back through BookmarkBaseActivity.onActivityResult.
 * Its menu offers a delete item that asks for confirmation only when at least one date exists,
 * with a ClearHistoryListener doing the clearing.
 */
package eu.sellalin.ineoprint.ui.browser.bookmark;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;

import java.util.ArrayList;

public class HistoryDateActivity extends BookmarkBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Invalidating after creation makes the menu be prepared again, so onPrepareOptionsMenu
		// adds the delete item.
		invalidateOptionsMenu();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first keeps the item from being added twice when the menu is prepared again.
		menu.clear();
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.delete_cab_menu, menu);

		deleteMenuItem = menu.findItem(R.id.delete);
		if (deleteMenuItem != null) {
			deleteMenuItem.setVisible(true);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.delete:
				ClearHistoryListener listener = new ClearHistoryListener(this);
				HistoryDatabase db = new HistoryDatabase(this);
				if (db.getDates().size() > 0) {
					Util.showConfirmDialog(context, R.string.web_browser_bookmark, R.string.history_dialog_confirm_delete, listener);
				}
				break;
			case android.R.id.home:
				Intent intent = new Intent(this, KMLauncherActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				break;
		}
		return true;
	}

	@Override
	protected ArrayList<BookmarkItem> loadItems() {
		// Each item's date field is what the row shows and what openItem sends on as DATA_DATE.
		return (new HistoryDatabase(this)).getDates();
	}

	@Override
	protected void openItem(int selectedPosition) {
		String date = adapter.getItems().get(selectedPosition).getDate();
		Intent intent = new Intent(getApplication(), HistoryActivity.class);
		intent.putExtra("DATA_DATE", date);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onItemLongPress(int selectedPosition) {

	}
}
