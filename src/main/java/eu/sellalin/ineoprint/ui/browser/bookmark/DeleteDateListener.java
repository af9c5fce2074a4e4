/*
 * Dialog click handler that deletes the history rows whose date equals the host activity's current
 * date, then clears its adapter.
 */
package eu.sellalin.ineoprint.ui.browser.bookmark;

import android.content.DialogInterface;
import android.database.DatabaseUtils;

class DeleteDateListener implements DialogInterface.OnClickListener {
	final HistoryActivity activity;
	
	DeleteDateListener(HistoryActivity host) {
		activity = host;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if ( activity.date != null ) {
			// sqlEscapeString wraps the date in quotes and doubles inner quotes, so it's becomes
			// 'it''s'. A null date skips the delete entirely.
			String sql = String.format("DELETE FROM history WHERE date = %s;",
					DatabaseUtils.sqlEscapeString(activity.date));
			new HistoryDatabase(activity.context).executeSqlChange(sql);
			// The adapter is cleared, which also refreshes the list view.
			activity.adapter.clear();
		}
	}
}
