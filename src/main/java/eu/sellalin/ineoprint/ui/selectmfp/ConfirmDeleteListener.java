/*
 * Click handler that ends the activity's edit mode through finishEditMode, whichever button it is
 * attached to.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final SelectMfpActivity activity;

    ConfirmDeleteListener(SelectMfpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finishEditMode();
    }
}
