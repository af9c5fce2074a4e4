/*
 * Click handler that calls registerMfp with 1 on the activity, the value that tells it apart from
 * RegisterExistingListener's 0.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class RegisterNewListener implements DialogInterface.OnClickListener {
    final SelectMfpActivity activity;

    RegisterNewListener(SelectMfpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.registerMfp(1);
    }
}
