/*
 * Completes a print-screen step on the activity. It validates files through the fragment and
 * refreshes the button state. On success it starts an easy-connect print when an auto-print
 * parameter is present. Otherwise, when resultSet is 2 and a prohibit check is pending, it shows
 * the prohibited-combination error and sets resultSet to 1.
 */
package eu.sellalin.ineoprint.ui.print;

import android.content.Context;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.PrintScanPreviewFragment;

class PrintCompletionTask extends PSMRunnable {

    final PrintActivity activity;
    final Context context;
    final PrintScanPreviewFragment fragment;

    PrintCompletionTask(PrintActivity activity, Context context, PrintScanPreviewFragment fragment) {
        this.activity = activity;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public void run() {

        boolean success = activity.validateFiles(context, fragment);
        activity.updateButtonState();
        if (success) {
            if (activity.hasAutoPrintParam()) {
                activity.startEasyConnectPrint();
            }
            else if (activity.resultSet == 2)
            {
                if (activity.prohibitCheckPending)
                {
                    new ErrorDialogHelper().showErrorDialogById(context, R.string.ec_print_prohibit_comb_error_message, null);
                    activity.resultSet = 1;
                }

            }
        }
        // Cleared on every path, including failed validation, so a later run does not show a stale
        // error.
        activity.prohibitCheckPending=false;
        super.end();
    }
}
