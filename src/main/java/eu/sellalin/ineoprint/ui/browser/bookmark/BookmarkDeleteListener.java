/*
 * Runs when the delete confirmation is clicked, deleting the positions the action callback saved
 * in the activity; the clicked button is not checked here.
 */
package eu.sellalin.ineoprint.ui.browser.bookmark;

import android.content.DialogInterface;

class BookmarkDeleteListener implements DialogInterface.OnClickListener {
	final  BookmarkActionCallback callback;
	
	BookmarkDeleteListener(BookmarkActionCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		callback.activity.deleteItems(callback.activity.selectedPositions);
	}	
}
