/*
 * Dismisses the error dialog, then opens the bookmarks through the activity held by the parent
 * listener.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.content.DialogInterface;

class BookmarkDialogListener implements DialogInterface.OnClickListener{
	
	final OpenBookmarksListener parent;
	
	BookmarkDialogListener(OpenBookmarksListener host) {
		parent = host;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		parent.activity.openBookmarks();
	}

}
