/*
 * Records which item the user tapped in a single-choice dialog. It stores the item's position in
 * the activity's static printChoice field and does nothing else.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class AccountChoiceListener implements
        android.content.DialogInterface.OnClickListener {
    final MailListAndBodyActivity activity;

    AccountChoiceListener(MailListAndBodyActivity mailListAndBodyActivity) {
        activity = mailListAndBodyActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MailListAndBodyActivity.printChoice = which;
    }
}
