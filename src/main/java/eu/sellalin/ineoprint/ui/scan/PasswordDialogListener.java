/*
 * Handles the lock password dialog opened while registering a scanned file. A result code of 0
 * shows a folder lock progress fragment on the activity and attaches a FolderLockListener, whose
 * step 0 saves the file. Other result codes end the flow here.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.os.Bundle;

import eu.sellalin.ineoprint.ui.mydocument.MyDocumentFolderLockProgressFragmentOff;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;

class PasswordDialogListener implements MyDocumentLockPasswordDialogFragment.ResultListener {
    /**
     * Supplies registerDirData, fileName and createNew to FolderLockListener when it builds and
     * saves the path.
     */
    final ScanRegisterFileRequest parent;
    final ScanActivity activity;
    PasswordDialogListener(ScanActivity value1, ScanRegisterFileRequest value2) {
        activity = value1;
        parent = value2;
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
            dialogFragment.setListener(new FolderLockListener(this));
        }
    }
}
