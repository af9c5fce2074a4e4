/*
 * Dialog click handler that deletes every row of the history table and then empties the host
 * activity's adapter, so the list shows nothing.
 */
package eu.sellalin.ineoprint.ui.browser.bookmark;

import android.content.DialogInterface;

class ClearHistoryListener implements DialogInterface.OnClickListener {
	
	final HistoryDateActivity activity;
	
	ClearHistoryListener(HistoryDateActivity host) {
		activity = host;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		new HistoryDatabase(activity.context).executeSqlChange("DELETE FROM history;");
		activity.adapter.clear();
	}

}
