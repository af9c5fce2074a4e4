package eu.sellalin.ineoprint.ui.print;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.ResultCode;

/**
 * Passes result code 1 to the activity, then calls end() once accept returns.
 */
class ResultCode1Task extends PSMRunnable {
    final PrintActivity activity;

    ResultCode1Task(PrintActivity a) {
        activity = a;
    }

    @Override
    public void run() {
        activity.accept(new ResultCode(1));
        end();
    }
}
