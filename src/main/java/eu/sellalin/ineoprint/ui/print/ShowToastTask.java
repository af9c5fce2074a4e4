/*
 * Shows a short network error in the owning PrintJobTask's activity, using the text it was given
 * (the MFP IP address from PrintJobTask), then calls end().
 */
package eu.sellalin.ineoprint.ui.print;

import android.widget.Toast;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

class ShowToastTask extends PSMRunnable {
    final PrintJobTask owner;
    final String message;

    ShowToastTask(PrintJobTask o, String m) {
        owner = o;
        message = m;
    }

    @Override
    public void run() {
        ProhibitCombHelper.showNetworkError(owner.fragmentActivity, message, Toast.LENGTH_SHORT);
        end();
    }
}
