/*
 * Relays a cancel of the community-name dialog to the dialog's CommunityListener as onCancelled,
 * which is the same call the negative button makes.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final MessageDialog dialog;

    CancelListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    // This method is called when the dialog is cancelled.
    @Override
    public void onCancel(DialogInterface dlg) {
        if (dialog.listener == null) {
            return;
        }

        dialog.listener.onCancelled();
    }
}
