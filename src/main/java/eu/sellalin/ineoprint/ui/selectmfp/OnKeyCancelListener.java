/*
 * Key listener for the search progress dialog that turns the back key into stopping the fragment's
 * search.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;
import android.view.KeyEvent;

class OnKeyCancelListener implements android.content.DialogInterface.OnKeyListener {

	final SearchProgressHelper owner;

	OnKeyCancelListener(SearchProgressHelper searchProgressHelper){
		owner = searchProgressHelper;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK){
			owner.fragment.stopSearch();
			// Returning true consumes the back key, so the dialog's own back handling does not
			// also run.
			return true;
		}
		return false;
	}
}
