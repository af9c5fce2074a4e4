/*
 * Reacts to a step count from a StepListener source. When the count is 2 and a finder controller
 * exists, it turns the document lock preference off and then tells the controller that the lock
 * setting changed.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

class ActivateDialogResultListener implements StepListener {
    final MyDocumentActivity activity;

    ActivateDialogResultListener(MyDocumentActivity activity) {
        this.activity = activity;
    }

    /**
     * onStep is ignored, so only the count drives this listener.
     */
    @Override // eu.sellalin.ineoprint.ui.mydocument.StepListener
    public void onStep(int step) {
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.StepListener
    public void onStepCount(int stepCount) {
        if (2 == stepCount && this.activity.finderController != null) {
            LauncherSettingPrefs.setDocLockVer210(this.activity, false);
            this.activity.finderController.onLockSettingChanged();
        }
    }
}
