/*
 * Handles the progress dialog's cancel button: it switches the dialog text to the cancel message,
 * if the presenter still holds a dialog, and then calls the activity's onWifiRestored.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.view.View;

import eu.sellalin.ineoprint.R;

class CancelClickListener implements View.OnClickListener {

    final MfpSelectPresenter outer;

    CancelClickListener(MfpSelectPresenter outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(final View view) {
        if (outer.progressDialog != null) {
            outer.progressDialog.setMessage(outer.activity.getString(R.string.dlg_message_cancel));
        }
        outer.activity.onWifiRestored();
    }
}
