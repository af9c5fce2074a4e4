/*
 * Forwards a click on the message dialog's positive button to the fragment listener's onPositive
 * with the stored three numbers and text, then dismisses the dialog; the click's which argument is
 * ignored.
 */
package eu.sellalin.ineoprint.ui.integration;

import android.content.DialogInterface;

/**
 * Message dialog positive button listener
 */
class MessageDialogPositiveListener implements DialogInterface.OnClickListener {
    final IntentMessageDialogFragment fragment;
    final String textArgument;
    final int firstArgument;
    final int secondArgument;
    final int thirdArgument;

    MessageDialogPositiveListener(IntentMessageDialogFragment fragment,
                           int firstArgument, int secondArgument, int thirdArgument, String textArgument) {
        this.fragment = fragment;
        this.firstArgument = firstArgument;
        this.secondArgument = secondArgument;
        this.thirdArgument = thirdArgument;
        this.textArgument = textArgument;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The fields are final, so each click passes the same values the constructor received.
        fragment.listener.onPositive(firstArgument, secondArgument, thirdArgument, textArgument);
        fragment.dismiss();
    }
}
