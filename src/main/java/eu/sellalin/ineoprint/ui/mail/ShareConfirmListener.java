/*
 * On confirm, starts a new delete-selected task for the current account over the list given at
 * construction. If the bitmap factory reports it is running, the click does nothing. The task is
 * stored on the activity so that a cancel handler can stop it.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.ui.common.service.BitmapFactoryControl;

import java.util.ArrayList;

class ShareConfirmListener implements
        android.content.DialogInterface.OnClickListener {
    final MailListAndBodyActivity activity;
    final ArrayList list;

    ShareConfirmListener(MailListAndBodyActivity mailListAndBodyActivity,
                         ArrayList items) {
        activity = mailListAndBodyActivity;
        list = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!BitmapFactoryControl.isRunning()) {
            activity.deleteSelectedTask = activity.new DeleteSelectedTask();
            activity.deleteSelectedTask.configureSelection(activity.account, list);
            // An empty Void array is passed because the task takes its account and selection from
            // configureSelection.
            activity.deleteSelectedTask.activate( new Void[0]);
        }
    }



}
