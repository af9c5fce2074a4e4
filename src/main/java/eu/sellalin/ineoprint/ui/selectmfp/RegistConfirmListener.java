/*
 * On click, reloads the registration fragment and then calls the activity's finishWithChoice, in
 * that order; the button id is ignored.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class RegistConfirmListener implements DialogInterface.OnClickListener {
    final SelectMfpActivity activity;

    RegistConfirmListener(SelectMfpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.registFragment.reload();
        activity.finishWithChoice();
    }
}
