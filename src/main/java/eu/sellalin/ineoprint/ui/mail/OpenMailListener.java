/*
 * Opens the activity's register-file dialog in the default scan register directory. It passes the
 * attachment name at the static saveIndex when that index is in range.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

class OpenMailListener implements DialogInterface.OnClickListener {
	final MailListAndBodyActivity activity;

	OpenMailListener(MailListAndBodyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String directoryPath;

		// If saveIndex is past the end, for example 3 with two names, no name is passed and the
		// flag is false.
		if (activity.attachmentNames.size() <= MailListAndBodyActivity.saveIndex) {
			directoryPath = LauncherSettingPrefs.getScanRegisterDefaultDirectory(activity);
			activity.showRegisterFileDialog(null, directoryPath, false);
		} else {
			String temp = activity.attachmentNames.get(MailListAndBodyActivity.saveIndex);
			directoryPath = LauncherSettingPrefs.getScanRegisterDefaultDirectory(activity);

			activity.showRegisterFileDialog(temp, directoryPath, true);
		}
	}
}
