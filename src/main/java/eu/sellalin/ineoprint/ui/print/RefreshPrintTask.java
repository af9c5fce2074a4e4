package eu.sellalin.ineoprint.ui.print;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

/**
 * Refreshes the activity's print screen, then calls end() once initialize returns.
 */
class RefreshPrintTask extends PSMRunnable {
    final PrintActivity activity;

    RefreshPrintTask(PrintActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.initialize();
        end();
    }
}
