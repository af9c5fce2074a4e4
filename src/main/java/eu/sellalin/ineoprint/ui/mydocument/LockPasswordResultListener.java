/*
 * Acts on the result of the lock password dialog. A result code of 0 shows the folder-lock-off
 * progress fragment and hands it the next StepListener. Any other code goes straight to
 * requestSaveFile with the activity's intent.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.os.Bundle;

class LockPasswordResultListener implements MyDocumentLockPasswordDialogFragment.ResultListener {
    final StepListener next;
    final MyDocumentActivity activity;

    LockPasswordResultListener(MyDocumentActivity activity, StepListener listener) {
        this.activity = activity;
        this.next = listener;
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment.ResultListener
    public void onResult(int requestCode, int resultCode, String password, Bundle extras) {
        // Every code other than 0 skips the unlock step.
        if (resultCode == 0) {
            MyDocumentFolderLockProgressFragmentOff progressDialogFragment = new MyDocumentFolderLockProgressFragmentOff();
            progressDialogFragment.show(this.activity.getSupportFragmentManager(), progressDialogFragment.getClass().getName());
            progressDialogFragment.setListener(this.next);
            return;
        }
        this.activity.requestSaveFile(this.activity.getIntent());
    }
}
