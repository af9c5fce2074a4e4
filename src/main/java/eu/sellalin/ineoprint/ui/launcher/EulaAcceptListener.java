/*
 * Accept button handler that ends the EULA screen and reports RESULT_OK to the activity that
 * started it.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.app.Activity;
import android.view.View;

/**
 * EULA accept button: returns RESULT_OK to the splash screen, which stores the agreement.
 */
class EulaAcceptListener implements View.OnClickListener {

    final EulaActivity activity;

    EulaAcceptListener(EulaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.setResult(Activity.RESULT_OK);
        // The result is set before finish(), so it is the value delivered to the caller.
        activity.finish();
    }
}
