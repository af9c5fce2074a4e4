/*
 * Click handler that calls the activity's finishWithChoice, whichever button id is passed.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class FinishChoiceListener implements DialogInterface.OnClickListener {
    final SelectMfpActivity activity;

    FinishChoiceListener(SelectMfpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.finishWithChoice();
    }
}
