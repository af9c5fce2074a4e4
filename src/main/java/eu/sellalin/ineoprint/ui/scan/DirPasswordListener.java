/*
 * Reacts to the lock password dialog opened from ScanRegisterDirSettingDialogFragment. A result
 * code of 0 shows a folder lock progress fragment on that fragment's activity and gives it a
 * ScanRegisterDirLockListener wrapping this listener, which continues the flow from there. Any
 * other result code does nothing.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.os.Bundle;

import eu.sellalin.ineoprint.ui.mydocument.MyDocumentFolderLockProgressFragmentOff;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;

class DirPasswordListener implements MyDocumentLockPasswordDialogFragment.ResultListener {
    final ScanRegisterDirSettingDialogFragment fragment;
    DirPasswordListener(ScanRegisterDirSettingDialogFragment value1) {
        fragment = value1;
    }
    @Override
    public void onResult(int requestCode, int resultCode,
            String filePath, Bundle data) {
        if (0 == resultCode) {
            // show progress.
            MyDocumentFolderLockProgressFragmentOff dialogFragment =
                    new MyDocumentFolderLockProgressFragmentOff();
            dialogFragment.show(fragment.getActivity().getSupportFragmentManager(),
                    dialogFragment.getClass().getName());
            // set listener.
            dialogFragment.setListener(new ScanRegisterDirLockListener(this));
        }
    }
}
