/*
 * Button handler with an empty onClick, so pressing it only lets the dialog close.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class IgnoreListener implements DialogInterface.OnClickListener {
    final SelectMfpActivity activity;

    IgnoreListener(SelectMfpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
