package eu.sellalin.ineoprint.ui.scan;

import android.content.DialogInterface;

/**
 * implements DialogInterface.OnClickListener for the error dialog.
 */
class BlankWarningOkListener implements DialogInterface.OnClickListener {
    final EncPdfOkListener warningListener;

    BlankWarningOkListener(EncPdfOkListener warningListener) {
        this.warningListener = warningListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing. No operation when OK is clicked.
    }
}
