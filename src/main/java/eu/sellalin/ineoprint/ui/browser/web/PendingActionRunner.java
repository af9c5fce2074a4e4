/*
 * Step listener that, when onStep reports step 0, runs every Runnable queued in the activity's
 * pendingActions.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import eu.sellalin.ineoprint.ui.mydocument.StepListener;

class PendingActionRunner
implements StepListener {
    final LockPasswordCallback browser;

    PendingActionRunner(LockPasswordCallback lockPasswordCallback) {
        this.browser = lockPasswordCallback;
    }

    @Override
    public void onStep(int current) {
        if (current == 0) {
            for (Runnable action : this.browser.activity.pendingActions) {
                action.run();
            }
        }
        // Clearing happens for every step value, so a non-zero step discards the queued actions
        // without running them.
        this.browser.activity.pendingActions.clear();
    }

    @Override
    public void onStepCount(int total) {
    }
}
