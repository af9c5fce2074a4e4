/*
 * Forwards each long press's list position to the activity's onItemLongPress.
 */
package eu.sellalin.ineoprint.ui.browser.bookmark;

import android.view.View;
import android.widget.AdapterView;

class BookmarkItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final  BookmarkBaseActivity activity;
	BookmarkItemLongClickListener(BookmarkBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		activity.onItemLongPress(position);
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
}
