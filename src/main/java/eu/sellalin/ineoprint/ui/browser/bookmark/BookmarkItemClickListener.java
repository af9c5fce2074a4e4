/*
 * Forwards each tap's list position to the activity's openItem, so each subclass decides what a
 * tap does.
 */
package eu.sellalin.ineoprint.ui.browser.bookmark;

import android.view.View;
import android.widget.AdapterView;

class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
	final BookmarkBaseActivity activity;
	BookmarkItemClickListener(BookmarkBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.openItem(position);
	}
	
}
