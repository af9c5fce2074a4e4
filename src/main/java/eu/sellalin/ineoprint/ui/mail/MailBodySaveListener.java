/*
 * On a dialog click, opens the register-file dialog for the file at the static
 * MailBodyActivity.selectedFileIndex, with the directory path given at construction.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class MailBodySaveListener implements DialogInterface.OnClickListener {

		final MailBodyActivity activity;
		final String path;


		MailBodySaveListener(MailBodyActivity activity, String path) {

			this.activity = activity;
			this.path = path;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			final String fileName = activity.fileNames.get(MailBodyActivity.selectedFileIndex);
			activity.showRegisterFileDialog(fileName, path, true);
		}
	}
