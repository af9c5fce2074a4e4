/*
 * Handles the outcome of the lock password dialog started by ScanRegisterFileDialogFragment. On
 * result 0 it shows the folder-lock progress fragment and wires it to a
 * ScanRegisterFileProgressListener, which opens the My Documents picker on step 0.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.os.Bundle;

import eu.sellalin.ineoprint.ui.mydocument.MyDocumentFolderLockProgressFragmentOff;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentLockPasswordDialogFragment;

class ScanRegisterFileLockListener implements MyDocumentLockPasswordDialogFragment.ResultListener {
    final ScanRegisterFileDialogFragment fragment;
    
    ScanRegisterFileLockListener(
            ScanRegisterFileDialogFragment frag) {
        this.fragment = frag;
    }

    @Override
    public void onResult(int reqCode, int result, String firstString,
            Bundle b) {
        // Any other result code does nothing, so the folder picker is not opened.
        if (result == 0) {
            final MyDocumentFolderLockProgressFragmentOff fragment1 = new MyDocumentFolderLockProgressFragmentOff();
            fragment1.show(this.fragment.getActivity().getSupportFragmentManager(),
                    fragment1.getClass().getName());
            fragment1.setListener(new ScanRegisterFileProgressListener(this));
        }
    }
}
