/*
 * Dialog listener that writes the chosen item index into the static MailBodyActivity.attachMode,
 * the same field that ChoiceClickListener sets.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class ChoiceSelectListener implements DialogInterface.OnClickListener {
    final MailBodyActivity activity;

    ChoiceSelectListener(MailBodyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MailBodyActivity.attachMode = which;
    }
}
