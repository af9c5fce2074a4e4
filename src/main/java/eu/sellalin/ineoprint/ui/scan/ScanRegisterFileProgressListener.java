/*
 * On step 0 of the lock progress, opens the My Documents folder picker of the file dialog, reached
 * through the parent lock listener. Other steps and the step count are ignored.
 */
package eu.sellalin.ineoprint.ui.scan;

import eu.sellalin.ineoprint.ui.mydocument.StepListener;

class ScanRegisterFileProgressListener implements StepListener {
    final ScanRegisterFileLockListener parent;
    
    ScanRegisterFileProgressListener(
            ScanRegisterFileLockListener scanRegisterFileLockListener) {
        
        this.parent = scanRegisterFileLockListener;
    }

    @Override
    public void onStep(int step) {
        if (step == 0) {
            this.parent.fragment.startMyDocumentActivity();
        }
    }

    @Override
    public void onStepCount(int count) {
    }
}
