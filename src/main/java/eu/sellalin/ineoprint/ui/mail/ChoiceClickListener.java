/*
 * Records the tapped choice index in the static MailBodyActivity.attachMode, which is a value
 * shared by all instances rather than kept on the held activity.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

class ChoiceClickListener implements DialogInterface.OnClickListener {
    final MailBodyActivity activity;

    ChoiceClickListener(MailBodyActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // attachMode に選択インデックスを記録
        MailBodyActivity.attachMode = which;
    }
}
