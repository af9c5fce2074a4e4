/*
 * Dialog button handler that asks MailBodyActivity to show its intent app fallback, whichever
 * button was pressed.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class MailBodyRefreshListener implements DialogInterface.OnClickListener {

		final MailBodyActivity activity;


		MailBodyRefreshListener(MailBodyActivity activityIn) {
		  activity = activityIn;
		}

		@Override public void onClick(final DialogInterface dialog, final int which) {
			activity.showIntentAppFallback();
		}
	}
