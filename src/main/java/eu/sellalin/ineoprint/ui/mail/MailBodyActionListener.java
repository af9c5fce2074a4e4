/*
 * Runs the attachment action picked in the mode dialog once that dialog is confirmed. The choice
 * comes from the static MailBodyActivity.attachDialogChoice, set earlier by MailBodyModeListener.
 * The attachment index is fixed at construction, so the button index passed to onClick is ignored.
 * Choices 0 to 2 share, open or register the file; 3 to 7 go to the integration app whose key is
 * that same number; other values do nothing.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppManager;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

class MailBodyActionListener implements DialogInterface.OnClickListener {

		final MailBodyActivity activity;

		final int index;

		MailBodyActionListener(MailBodyActivity activity, int selectedFileIndex) {
			this.activity = activity;
			this.index = selectedFileIndex;
		}


		@Override
		public void onClick(DialogInterface dialog, int i) {
			IntegrationAppInfo appInfo = null;
			switch (MailBodyActivity.attachDialogChoice) {
			case 0:
				activity.shareAttachment(index);
				break;
			case 1:
				activity.openAttachment(index);
				break;
			case 2:
				// While bodyFragment is null, no register dialog opens. Otherwise the name and
				// type lists are refreshed first so index reads current data.
				if (activity.bodyFragment != null) {
					activity.fileNames = activity.bodyFragment.getAttachmentNames();
					activity.fileMimeTypes = activity.bodyFragment.getAttachmentTypes();
					final String fileName = activity.fileNames.get(index);
					final String defaultDirectory = LauncherSettingPrefs.getScanRegisterDefaultDirectory(activity);
					MailBodyActivity.selectedFileIndex = index;
					activity.showRegisterFileDialog(fileName, defaultDirectory, true);}
				break;
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
         /* Integration Apps */
				final IntegrationAppManager appManager = IntegrationAppManager.getInstance(activity.activityContext,
						false);
				appInfo = appManager.getAppByKey(MailBodyActivity.attachDialogChoice);
				activity.integrationAttachment(index, appInfo);
				break;
			default:
				break;
			}
		}

	}
