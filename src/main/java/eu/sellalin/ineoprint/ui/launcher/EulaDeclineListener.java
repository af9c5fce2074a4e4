/*
 * Decline button handler that ends the EULA screen and reports RESULT_CANCELED to the activity
 * that started it.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.app.Activity;
import android.view.View;

/**
 * EULA decline button: returns RESULT_CANCELED, so the splash screen closes the app.
 */
class EulaDeclineListener implements View.OnClickListener {

    final EulaActivity activity;

    EulaDeclineListener(EulaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.setResult(Activity.RESULT_CANCELED);
        // The result is set before finish(), so the caller gets the cancel result.
        activity.finish();
    }
}
