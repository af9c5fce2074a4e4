/*
 * Forwards a tap on a row of the account list to MailAccountActivity.openAccount with the row
 * position; the view and row id are ignored.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.view.View;
import android.widget.AdapterView;

class MailAccountItemClickListener implements AdapterView.OnItemClickListener {
		final MailAccountActivity activity;

		MailAccountItemClickListener(MailAccountActivity activityIn) {
			activity = activityIn;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.openAccount(position);
		}
	}
