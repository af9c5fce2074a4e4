/*
 * Receives the outcome of the lock password dialog. Result code 0 shows the lock progress fragment
 * and attaches a callback that posts the activity's queued runnables. Any other code empties the
 * queue, so those queued actions are not run.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.os.Bundle;

import eu.sellalin.ineoprint.ui.mydocument.MyDocumentFolderLockProgressFragmentOff;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;

class PasswordResultListener implements MyDocumentLockPasswordDialogFragment.ResultListener {
    final MailListAndBodyActivity activity;

    PasswordResultListener(
            MailListAndBodyActivity mailListAndBodyActivity) {
        activity = mailListAndBodyActivity;
    }

    @Override
    public void onResult(int mode, int resultCode, String pwd, Bundle result) {
        if (resultCode == 0) {
            MyDocumentFolderLockProgressFragmentOff lockProgressOff = new MyDocumentFolderLockProgressFragmentOff();
            lockProgressOff.show( activity.getSupportFragmentManager(), lockProgressOff.getClass().getName());

            // The callback gets this listener, through which it reaches the activity's runnable
            // queue and UI handler.
            lockProgressOff.setListener(new FolderLockCallback( this));

        } else {
            activity.pendingRunnables.clear();
        }

    }

}
