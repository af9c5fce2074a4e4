/*
 * Lists the distinct pages visited on one date, read from the DATA_DATE extra, and returns a
 * tapped page's URL to the caller as DATA_URL. The options menu always shows a delete item. It
 * re-runs the same date query and asks for confirmation only when entries remain, with a
 * DeleteDateListener doing the deletion.
 */
package eu.sellalin.ineoprint.ui.browser.bookmark;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;

import java.util.ArrayList;

public class HistoryActivity extends BookmarkBaseActivity {

	String date;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes the menu be prepared again so onPrepareOptionsMenu adds the delete item.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first keeps the delete item from being added twice when the menu is prepared
		// again.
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
			case R.id.delete: {
				DeleteDateListener listener = new DeleteDateListener(this);
				// sqlEscapeString quotes and escapes the date before it enters the SQL;
				// String.valueOf turns a missing date into the text null.
				String query = String.format("SELECT DISTINCT title, url FROM history WHERE date= %s",
						DatabaseUtils.sqlEscapeString(String.valueOf(date)));
				ArrayList<BookmarkItem> items = new HistoryDatabase(this).queryEntries(query);
				if (items.size() > 0) {
					Util.showConfirmDialog(context, R.string.web_browser_bookmark, R.string.history_dialog_confirm_delete, listener);
				}
				break;
			}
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
		Intent i = getIntent();
		if (i != null) {
			// Stored for the delete action, which builds the same query.
			date = i.getStringExtra("DATA_DATE");
			String query = String.format("SELECT DISTINCT title, url FROM history WHERE date= %s",
					DatabaseUtils.sqlEscapeString(String.valueOf(date)));
			return new HistoryDatabase(this).queryEntries(query);
		}
		return null;
	}

	@Override
	protected void openItem(int selectedPosition) {
		// There is no header row here, so every position maps directly to a page.
		String url = adapter.getItems().get(selectedPosition).getUrl();
		Intent intent = new Intent();
		intent.putExtra("DATA_URL", url);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onItemLongPress(int selectedPosition) {
		// nothing
	}

}
