/*
 * Click handler for the add-bookmark button. Once the keyboard is hidden and no bitmap work is
 * running, it checks that a provider answers for the bookmarks URI, then shows the add dialog or
 * an access error. The first time the dialog is shown, a marker file is created in internal
 * storage and a one-time guidance alert appears.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.content.ContentResolver;
import android.view.View;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.browser.bookmark.BookmarkCompat;
import eu.sellalin.ineoprint.ui.common.CmnAlertDialogFragment;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.service.BitmapFactoryControl;

import java.io.File;
import java.io.IOException;

class AddBookmarkListener implements View.OnClickListener {
	
	final WebBrowserActivity activity;
	
	AddBookmarkListener(WebBrowserActivity host){
		activity = host;
	}
	
	@Override
	public void onClick(View v) {
		activity.hideKeyboard();
		if ( !BitmapFactoryControl.isRunning() ) {
			ContentResolver cr = activity.getContentResolver();
			if ( cr.getType( BookmarkCompat.getBookmarksUri() ) == null ) {
				ErrorDialogHelper errorHandler = new ErrorDialogHelper();
				errorHandler.showErrorDialogById(activity, R.string.common_err_intent_access_bookmark, null);
			} else {
				activity.showAddBookmarkDialog();
				File guideFlag = new File( Util.getInternalDirPath( activity ) + File.separator
						+ "bookmark_exist" );
				// createNewFile returns false if the file already exists, so the guidance shows at
				// most once. An IOException just skips it.
				if ( !guideFlag.exists() ) {
					try {
						if ( guideFlag.createNewFile() ) {
							CmnAlertDialogFragment.newInstance(R.string.top_web,
									activity.getString( R.string.web_bookmark_first_alert ) ).show(activity.getSupportFragmentManager(), "bookmark_guidance");
						}
					} catch ( IOException e ) {
						// エラー処理なし（ガイダンス表示に失敗しても処理継続）
					}
				}
			}
		}
		
	}

}
