/*
 * Receives the folder-lock progress started by the launcher and only logs it at debug level under
 * the launcher's tag; the UI does not change.
 */
package eu.sellalin.ineoprint.ui.launcher;

import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.mydocument.StepListener;

/**
 * Progress of the folder lock that the launcher starts after an update; the launcher only logs it.
 */
class MyDocumentEventListener implements StepListener {
    final KMLauncherActivity act;

    MyDocumentEventListener(KMLauncherActivity act) {
        this.act = act;
    }

    @Override
    public void onStep(int stepId) {
        // Each step id is logged as it arrives, so the log shows the order of steps.
        Logger.logDebug(KMLauncherActivity.TAG10, "folder lock step " + stepId);
    }

    @Override
    public void onStepCount(int totalSteps) {
        Logger.logDebug(KMLauncherActivity.TAG10, "folder lock steps " + totalSteps);
    }
}
