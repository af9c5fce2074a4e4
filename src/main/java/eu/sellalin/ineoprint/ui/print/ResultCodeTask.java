package eu.sellalin.ineoprint.ui.print;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.ResultCode;

/**
 * Passes the code fixed at construction to the activity's accept, then calls end().
 */
class ResultCodeTask extends PSMRunnable {
    final PrintActivity activity;
    final int code;

    ResultCodeTask(PrintActivity a, int c) {
        activity = a;
        code = c;
    }

    @Override
    public void run() {
        activity.accept(new ResultCode(code));
        end();
    }
}
