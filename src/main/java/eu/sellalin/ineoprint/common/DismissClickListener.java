/*
 * Dialog button listener that dismisses the dialog on any button, ignoring which one.
 */
package eu.sellalin.ineoprint.common;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
