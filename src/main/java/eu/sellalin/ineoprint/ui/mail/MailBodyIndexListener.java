/*
 * Records the clicked list item in the static MailBodyActivity.selectedFileIndex, which
 * MailBodySaveListener later reads to pick the file name.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class MailBodyIndexListener implements DialogInterface.OnClickListener {

		final MailBodyActivity activity;


		MailBodyIndexListener(MailBodyActivity activity) {

			this.activity = activity;

		}

		@Override
		public void onClick(DialogInterface dialog, int fileIndex) {
			MailBodyActivity.selectedFileIndex = fileIndex;

		}
	}
