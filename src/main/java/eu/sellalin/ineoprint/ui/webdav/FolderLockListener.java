/*
 * Acts on steps from the folder-lock progress dialog opened by LockPasswordCallback. Step 0
 * restarts the WebDAV session, steps -1 and 2 close the activity, and any other step is ignored.
 */
package eu.sellalin.ineoprint.ui.webdav;

import eu.sellalin.ineoprint.ui.mydocument.StepListener;

class FolderLockListener implements StepListener {

    final LockPasswordCallback parent;

    FolderLockListener(LockPasswordCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onStepCount(int stepCount) {
        // do nothing
    }

    @Override
    public void onStep(int stepNo) {
        if (stepNo == 0) {
            parent.activity.initSession();
        } else if (-1 == stepNo
                || 2 == stepNo) {
            parent.activity.finish();
        }
        return;
    }
}
