/*
 * Sends a click on the message dialog's negative button to the fragment's listener through
 * onNegative, together with the three numbers and the text captured when the listener was built,
 * and then closes the dialog.
 */
package eu.sellalin.ineoprint.ui.integration;

import android.content.DialogInterface;

/**
 * Message dialog negative button listener
 */
class MessageDialogNegativeListener implements DialogInterface.OnClickListener {
    final IntentMessageDialogFragment fragment;
    final String textArgument;
    final int firstArgument;
    final int secondArgument;
    final int thirdArgument;

    MessageDialogNegativeListener(IntentMessageDialogFragment fragment,
                           int firstArgument, int secondArgument, int thirdArgument, String textArgument) {
        this.fragment = fragment;
        this.firstArgument = firstArgument;
        this.secondArgument = secondArgument;
        this.thirdArgument = thirdArgument;
        this.textArgument = textArgument;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //Call the negative listener
        fragment.listener.onNegative(firstArgument, secondArgument, thirdArgument, textArgument);
        // Dismissal comes after the callback, so the listener is told before the dialog closes.
        fragment.dismiss();
    }
}
