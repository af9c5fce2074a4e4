/*
 * Receives the result of the lock-password dialog for the WebDAV scan activity. Result code 0
 * opens the folder-lock progress dialog and attaches a FolderLockListener, which later restarts
 * the session or closes the activity. Any other code closes the activity at once.
 */
package eu.sellalin.ineoprint.ui.webdav;

import android.os.Bundle;

import eu.sellalin.ineoprint.ui.mydocument.MyDocumentFolderLockProgressFragmentOff;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;

class LockPasswordCallback implements
        MyDocumentLockPasswordDialogFragment.ResultListener {

    final ScanWebDAVActivity activity;

    LockPasswordCallback(ScanWebDAVActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int requestCode, int resultCode, String password,
                         Bundle args) {

        if (resultCode == 0) {
            MyDocumentFolderLockProgressFragmentOff dialog = new MyDocumentFolderLockProgressFragmentOff();
            dialog.show(activity.getSupportFragmentManager(), dialog
                    .getClass().getName());
            // The listener is attached after show() and keeps this callback so it can reach the
            // activity.
            dialog.setListener(new FolderLockListener(this));
        } else {
            activity.finish();
        }
    }
}
