/*
 * Routes a step result to a save action on the activity's launching intent. Step 0 starts the
 * intent save, and steps -1 and 2 request a file save. Any other step, or a step count, does
 * nothing.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.Intent;

class DialogResultRouter implements StepListener {
    final MyDocumentActivity activity;

    DialogResultRouter(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.StepListener
    public void onStepCount(int stepCount) {
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.StepListener
    public void onStep(int step) {
        Intent intent = this.activity.getIntent();
        if (step == 0) {
            this.activity.startIntentSave(intent);
        } else if (-1 == step || 2 == step) {
            this.activity.requestSaveFile(intent);
        }
    }
}
