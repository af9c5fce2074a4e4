/*
 * Posted by VerificationThread on failure. Unless the verification was cancelled, it ends
 * SMBAuthActivity with a false result, and it calls end() in every case.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class SMBAuthFailTask extends PSMRunnable {
    final SMBAuthActivity.VerificationThread state;

    SMBAuthFailTask(SMBAuthActivity.VerificationThread state) {
        this.state = state;
    }

    @Override
    public void run() {
        if (this.state.cancelled != true) {
            this.state.activity.finishWithResult(false);
        }
        super.end();
    }
}
