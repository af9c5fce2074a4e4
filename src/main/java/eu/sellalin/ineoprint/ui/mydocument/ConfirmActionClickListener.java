/*
 * Dialog button listener that reopens the register-file dialog with the activity's current file
 * name and pending flag, plus the new name captured at construction. The button index is ignored,
 * so any button does this.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.DialogInterface;

class ConfirmActionClickListener implements DialogInterface.OnClickListener {
    final String newName;
    final MyDocumentActivity activity;

    ConfirmActionClickListener(MyDocumentActivity activity, String str) {
        this.activity = activity;
        this.newName = str;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.activity.showRegisterFileDialog(this.activity.fileName, this.newName, this.activity.pendingFlag);
    }
}
