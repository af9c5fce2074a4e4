/*
 * Click handler for a dialog shown by ECPrintFragment: it clears the fragment's background manager
 * and passes the fragment's stored result code and print parameter to its copy-setting callback,
 * with 1 as the first argument.
 */
package eu.sellalin.ineoprint.ui.easyconnect.print;

import android.content.DialogInterface;

import eu.sellalin.ineoprint.ui.log.Logger;

class ErrorDialogClickListener implements DialogInterface.OnClickListener  {

    final ECPrintFragment fragment;

    ErrorDialogClickListener(ECPrintFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.mBgManager = null;

        if (fragment.mCopySetting != null) {
            fragment.mCopySetting.onPrintParam(1, fragment.resultCode, fragment.printParam);
        } else {
            Logger.logError(ECPrintFragment.TAG, "mCopySetting is null at showErrorDialog");
        }
    }
}
