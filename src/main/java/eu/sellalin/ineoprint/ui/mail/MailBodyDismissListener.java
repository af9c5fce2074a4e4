/*
 * Dialog button handler that closes the dialog and then finishes MailBodyActivity, whichever
 * button was pressed.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class MailBodyDismissListener implements DialogInterface.OnClickListener {

		final MailBodyActivity activity;


		MailBodyDismissListener(MailBodyActivity activity) {

			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			activity.finish();
		}
	}
