/*
 * On a dialog button click, sets RESULT_OK on one PrintActivity with another's intent as result
 * data, then finishes the first.
 */
package eu.sellalin.ineoprint.ui.print;

import android.app.Activity;
import android.content.DialogInterface;

class FinishPrintDialogListener implements DialogInterface.OnClickListener {
    final PrintActivity intentSource, activity;

    FinishPrintDialogListener(PrintActivity s, PrintActivity a) {
        intentSource = s;
        activity = a;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // The result has to be set before finish() for the caller to receive it.
        activity.setResult(Activity.RESULT_OK, intentSource.getIntent());
        activity.finish();
    }
}
