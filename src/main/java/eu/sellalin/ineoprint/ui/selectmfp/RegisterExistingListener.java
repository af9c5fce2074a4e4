/*
 * On click, calls the activity's registerMfp with 0, while RegisterNewListener passes 1; the
 * button pressed does not matter.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class RegisterExistingListener implements DialogInterface.OnClickListener {
    final SelectMfpActivity activity;

    RegisterExistingListener(SelectMfpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.registerMfp(0);
    }
}
