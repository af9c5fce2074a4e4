/*
 * Finishes the held activity from any of three entry points: a dialog cancel, any dialog button
 * click, or being run as a task, as the activity timeout timer does.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.app.Activity;
import android.content.DialogInterface;

public final class FinishActivityListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, Runnable {
    private final Activity activity;

    public FinishActivityListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        run();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        run();
    }

    @Override
    public void run() {
        this.activity.finish();
    }
}
