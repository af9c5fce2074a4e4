/*
 * Builds the shared screen for the bookmark and history lists. It inflates a body layout, puts the
 * main list view inside it, fills a BookmarkAdapter from the subclass's loadItems and wires item
 * taps and long presses to openItem and onItemLongPress. Subclasses decide what to load and what a
 * tap does. A result for request code 1 that carries data is passed straight back to this
 * activity's caller, so a choice made in a nested list closes each screen in turn.
 */
package eu.sellalin.ineoprint.ui.browser.bookmark;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMActivity;

import java.util.ArrayList;

public abstract class BookmarkBaseActivity extends PSMActivity {

	private ProgressDialog progressDialog = null;
	private View mainView = null;
	protected Context context;
	protected BookmarkAdapter adapter;
	protected ListView listView;
	protected MenuItem deleteMenuItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as the activity itself for subclasses and dialogs.
		context = this;

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.bookmark_body, null);

		FrameLayout layout = (FrameLayout) vg.findViewById(R.id.body);

		// set background
		ImageView background = (ImageView) vg.findViewById(R.id.parentlayout);
		if (background != null) {
			background.setBackgroundResource(R.drawable.background);
		}

		progressDialog = new ProgressDialog(this);
		mainView = LayoutInflater.from(this).inflate(R.layout.bookmark_main, null);

		layout.addView(mainView);

		// Must run before findViewById below, which searches the content set here.
		setContentView(vg);

		listView = (ListView) findViewById(R.id.bookmark_listview);
		// loadItems runs inside onCreate, before the adapter exists, so subclasses can't use
		// adapter there.
		ArrayList<BookmarkItem> items = loadItems();

		adapter = new BookmarkAdapter(this, R.layout.bookmark_row, items);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new BookmarkItemClickListener(this));
		listView.setOnItemLongClickListener(new BookmarkItemLongClickListener(this));
	}

	protected abstract ArrayList<BookmarkItem> loadItems();

	protected abstract void openItem(int selectedPosition);

	protected abstract void onItemLongPress(int selectedPosition);

	/**
	 * Does nothing if the adapter has not been built yet.
	 */
	public void removeItem(BookmarkItem bookmarkItem) {
		if (adapter != null) {
			adapter.remove(bookmarkItem);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is what subclasses use to open a nested list; a null data intent, as when
		// the child is backed out of, leaves this screen open.
		if (1 == requestCode) {
			if (data != null) {
				setResult(RESULT_OK, data);
				finish();
			}
		}
	}
}
