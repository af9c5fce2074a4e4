/*
 * Saves the pending download, passing a null name. The directory is the second part
 * AppUtility.splitLengthPrefixed returns for pendingSaveRequest.dirData, plus a separator; the
 * runnable then ends.
 */
package eu.sellalin.ineoprint.ui.mail;

import java.io.File;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.AppUtility;

class MailBodyDownloadTask extends PSMRunnable {

		final MailBodyActivity activity;


		MailBodyDownloadTask(MailBodyActivity activity) {

			this.activity = activity;
		}

		@Override
		public void run() {
			final String[] prefixLength = AppUtility.splitLengthPrefixed(activity.pendingSaveRequest.dirData);
			final String pendingSaveRequestPath = prefixLength[1] + File.separator;
			activity.saveToDirectory(pendingSaveRequestPath, (String)null);
			super.end();
		}
	}
