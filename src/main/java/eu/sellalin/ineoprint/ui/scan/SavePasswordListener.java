/*
 * Handles the password result the same way PasswordDialogListener does, but carries a path string
 * and a ScanFileMessage instead of a register request. A result code of 0 shows the folder lock
 * progress fragment and hands it a SaveLockListener, which combines the two into the save path.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.os.Bundle;

import eu.sellalin.ineoprint.ui.mydocument.MyDocumentFolderLockProgressFragmentOff;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;

class SavePasswordListener implements MyDocumentLockPasswordDialogFragment.ResultListener {
    final ScanFileMessage message;
    final ScanActivity activity;
    final String path;
    SavePasswordListener(ScanActivity value1, String value2, ScanFileMessage value3) {
        activity = value1;
        path = value2;
        message = value3;
    }
    @Override
    public void onResult(int requestCode, int resultCode,
            String filePath, Bundle data) {
        if (0 == resultCode) {
            // show progress.
            MyDocumentFolderLockProgressFragmentOff dialogFragment =
                    new MyDocumentFolderLockProgressFragmentOff();
            dialogFragment.show(activity.getSupportFragmentManager(),
                    dialogFragment.getClass().getName());
            // set listener.
            dialogFragment.setListener(new SaveLockListener(this));
        }
    }
}
