/*
 * Stores the clicked item of the attachment action dialog in the static
 * MailBodyActivity.attachDialogChoice, which MailBodyActionListener reads once the dialog is
 * confirmed.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class MailBodyModeListener implements DialogInterface.OnClickListener {
		final MailBodyActivity activity;

		MailBodyModeListener(MailBodyActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(final DialogInterface dialog, final int which) {
			MailBodyActivity.attachDialogChoice = which;
		}

	}
