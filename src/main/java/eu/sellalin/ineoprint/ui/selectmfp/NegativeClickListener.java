package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final MessageDialog dialog;

    NegativeClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    // This method is called when the user selects an option for the dialog.
    //
    // Params:
    //            dlg – The dialog that received the pressed button
    //            which – The id of the button that was clicked
    @Override
    public void onClick(DialogInterface dlg, int which) {
        // With no listener the click only closes the dialog.
        if (dialog.listener == null) {
            return;
        }

        // Reports the same onCancelled as CancelListener, so callers handle the button and the
        // back key alike.
        dialog.listener.onCancelled();
    }
}
