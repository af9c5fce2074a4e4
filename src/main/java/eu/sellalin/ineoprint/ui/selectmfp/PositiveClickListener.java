package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
    final MessageDialog dialog;

    PositiveClickListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    // This method is called when the user selects an option for the dialog.
    // Params:
    //            dlg – The dialog that received the pressed button
    //            which – The id of the button that was clicked
    @Override
    public void onClick(DialogInterface dlg, int which) {
        // With no listener nothing is reported and no name is read.
        if (dialog.listener == null) {
            return;
        }

        String strCommName = dialog.communityEdit.getText().toString();
        // A ticked checkbox overrides the typed text, so stale text in the disabled box is never
        // sent.
        if (dialog.publicCheckBox.isChecked()) {
            strCommName = "public";
        }

        // Invalid names are dropped with no message here; the error dialog comes from
        // TouchValidateListener.
        if (!dialog.isValidCommunityName(strCommName)) {
            return;
        }

        dialog.listener.onCommunitySelected(strCommName);
    }
}
