/*
 * Dialog button handler that ignores which button was pressed and always opens the activity's
 * integration app picker.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class ConfirmClickListener implements
        android.content.DialogInterface.OnClickListener {
    final MailListAndBodyActivity activity;

    ConfirmClickListener(MailListAndBodyActivity mailListAndBodyActivity) {
        activity = mailListAndBodyActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showIntegrationPicker();
    }
}
