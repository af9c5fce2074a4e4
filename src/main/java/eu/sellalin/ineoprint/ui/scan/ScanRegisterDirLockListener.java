/*
 * Step listener for the directory-setting lock flow. When step 0 is reported, it opens the My
 * Documents folder picker through the fragment held by the password listener.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.mydocument.StepListener;

class ScanRegisterDirLockListener implements StepListener {
    final DirPasswordListener fragment;
    
    ScanRegisterDirLockListener(DirPasswordListener frag) {
        this.fragment = frag;
    }
    @Override
    public void onStep(int step) {
        if (step == 0) {
            this.fragment.fragment.startMyDocumentActivity();
        }
    }

    @Override
    public void onStepCount(int count) {
    }
}
