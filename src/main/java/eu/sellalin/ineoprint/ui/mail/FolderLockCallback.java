/*
 * Callback for the folder lock progress. When step 0 is reported, it posts every queued runnable
 * to the activity's UI handler. On any step it then empties the queue, so no runnable is posted
 * twice.
 */
package eu.sellalin.ineoprint.ui.mail;

import eu.sellalin.ineoprint.ui.mydocument.StepListener;

class FolderLockCallback implements StepListener {
    final PasswordResultListener outer;

    FolderLockCallback(
            PasswordResultListener resultListener) {
        outer = resultListener;
    }

    @Override
    public void onStep(int index) {
        if (index == 0) {
            for (Runnable runnable : outer.activity.pendingRunnables) {
                outer.activity.uiHandler.post(runnable);
            }
        }
        outer.activity.pendingRunnables.clear();
    }

    @Override
    public void onStepCount(int count) {

    }

}
