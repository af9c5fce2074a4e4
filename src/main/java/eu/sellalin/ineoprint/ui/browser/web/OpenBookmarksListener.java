/*
 * Click handler that opens the bookmarks when no bitmap work is running. If no provider type
 * resolves for the bookmarks URI, it first shows an access error with BookmarkDialogListener,
 * whose click dismisses the dialog and opens the bookmarks anyway.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.content.ContentResolver;
import android.view.View;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.browser.bookmark.BookmarkCompat;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.service.BitmapFactoryControl;

class OpenBookmarksListener implements View.OnClickListener {
	
	final WebBrowserActivity activity;
	
	OpenBookmarksListener(WebBrowserActivity host) {
		activity = host;
	}
	
	@Override
	public void onClick(View v) {
		if ( !BitmapFactoryControl.isRunning() ) {
			ContentResolver cr = activity.getContentResolver();
			if ( cr.getType( BookmarkCompat.getBookmarksUri() ) == null ) {
				ErrorDialogHelper errorHandler = new ErrorDialogHelper();
				errorHandler.showErrorDialogById(activity,
						R.string.common_err_intent_access_bookmark,
						new BookmarkDialogListener(this));
			} else {
				activity.openBookmarks();
			}
		}
		
	}

}
