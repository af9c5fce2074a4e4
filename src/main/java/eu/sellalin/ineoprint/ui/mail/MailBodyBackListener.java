/*
 * Back-press check that dismisses the progress dialog and closes the activity only while a mail
 * connection is still being made; it always returns true.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.ui.common.Validatable;
import eu.sellalin.ineoprint.ui.mail.service.MailFactoryClient;

class MailBodyBackListener implements Validatable {
		final MailBodyActivity activity;

		MailBodyBackListener(MailBodyActivity activityIn) {

			this.activity = activityIn;
		}

		@Override
		public boolean isValid() {
			activity.dismissProgressDialog();

			if (MailFactoryClient.isConnecting()) {
				activity.finish();
			}
			return true;
		}
	}
