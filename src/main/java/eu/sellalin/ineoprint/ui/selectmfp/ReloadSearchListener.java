/*
 * On click, delegates to the activity's reloadSearchResults; it keeps no state beyond the activity
 * reference and ignores the button id.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class ReloadSearchListener implements DialogInterface.OnClickListener {
    final SelectMfpActivity activity;

    ReloadSearchListener(SelectMfpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.reloadSearchResults();
    }
}
