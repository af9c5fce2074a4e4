/*
 * Click handler that does nothing itself; only the dialog's own dismissal follows the click.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class StayListener implements DialogInterface.OnClickListener {
    final SelectMfpActivity activity;

    StayListener(SelectMfpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
