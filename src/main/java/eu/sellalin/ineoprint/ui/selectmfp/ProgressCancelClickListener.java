/*
 * Turns the progress dialog's negative button into a cancel by calling dialog.cancel, which fires
 * the dialog's cancel listener.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class ProgressCancelClickListener implements DialogInterface.OnClickListener {
    final MfpSettingsLoader loader;

    ProgressCancelClickListener(MfpSettingsLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
