/*
 * Saves the pending attachment under its full name. The target directory is the second part that
 * AppUtility.splitLengthPrefixed returns for pendingSaveRequest.dirData, with a separator
 * appended; the runnable then ends.
 */
package eu.sellalin.ineoprint.ui.mail;

import java.io.File;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.AppUtility;

class MailBodyAttachmentTask extends PSMRunnable {

		final MailBodyActivity activity;


		MailBodyAttachmentTask(MailBodyActivity activity) {

			this.activity = activity;
		}

		@Override
		public void run() {
			String[] prefixLength = AppUtility.splitLengthPrefixed(activity.pendingSaveRequest.dirData);
			final String name = activity.pendingSaveRequest.fullName;
			final String sav = prefixLength[1] + File.separator;
			activity.saveToDirectory(sav, name);
			super.end();
		}
	}
