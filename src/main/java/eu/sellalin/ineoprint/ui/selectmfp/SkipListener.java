package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.DialogInterface;

/**
 * Nothing runs on click; the button click itself closes the dialog, whichever id was pressed.
 */
class SkipListener implements DialogInterface.OnClickListener {
    final SelectMfpActivity activity;

    SkipListener(SelectMfpActivity activity) {
        this.activity = activity;
    }

    // This method is called when the user selects an option for the dialog.
    //
    // Params:
    //            dlg – The dialog that received the pressed button
    //            id – The id of the button that was clicked
    @Override
    public void onClick(DialogInterface dlg, int id) {
    }
}
