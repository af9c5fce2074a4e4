/*
 * Button listener that simply dismisses the dialog it fires from, whichever button was pressed.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.DialogInterface;

/**
 * ダイアログを閉じるリスナー。
 */
class DismissDialogListener implements DialogInterface.OnClickListener {

    final BaseMailBodyActivity activity;

    DismissDialogListener(BaseMailBodyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
