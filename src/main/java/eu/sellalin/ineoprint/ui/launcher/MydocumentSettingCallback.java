/*
 * Relays step events to the fragment's listener when one is set: a step count of 0 reports an
 * error along with the current deleteConfirm value, and a step of 0 reports an error through
 * onDeleteConfirmChanged.
 */
package eu.sellalin.ineoprint.ui.launcher;

import eu.sellalin.ineoprint.ui.mydocument.StepListener;

class MydocumentSettingCallback implements StepListener {

    final KMLauncherMydocumentSettingDialogFragment fragment;

    MydocumentSettingCallback(KMLauncherMydocumentSettingDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStepCount(int stepCount) {
        if (fragment.listener != null) {
            boolean error = (stepCount == 0);
            fragment.listener.onSettingsChanged(fragment.deleteConfirm, error);
        }
    }

    @Override
    public void onStep(int step) {
        if (fragment.listener != null) {
            boolean error = (step == 0);
            fragment.listener.onDeleteConfirmChanged(error);
        }
    }
}
