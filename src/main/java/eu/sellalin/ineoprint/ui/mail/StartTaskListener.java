/*
 * On a dialog click, creates a DeleteCurrentTask, stores it in deleteCurrentTask, configures it
 * with the activity's account and starts it. This happens only while BitmapFactoryControl reports
 * nothing running; otherwise the click is ignored.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.ui.common.service.BitmapFactoryControl;

class StartTaskListener implements DialogInterface.OnClickListener {
	final MailListAndBodyActivity activity;

	StartTaskListener(MailListAndBodyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!BitmapFactoryControl.isRunning()) {
			activity.deleteCurrentTask = activity.new DeleteCurrentTask();
			activity.deleteCurrentTask.configureClient(activity.account);
			activity.deleteCurrentTask.activate(new Void[0]);
		}
	}
}
