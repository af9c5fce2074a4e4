/*
 * Stores the tapped item's position in the activity's static searchMode field. The value is shared
 * by every instance of the activity.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class SortChoiceListener2 implements
        android.content.DialogInterface.OnClickListener {
    final MailListAndBodyActivity activity;

    SortChoiceListener2(MailListAndBodyActivity mailListAndBodyActivity) {
        activity = mailListAndBodyActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MailListAndBodyActivity.searchMode = which;
    }
}
