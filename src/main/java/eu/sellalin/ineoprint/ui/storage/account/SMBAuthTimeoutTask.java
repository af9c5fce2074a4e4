/*
 * Runs when verification time runs out. Unless cancelled, it ends SMBAuthActivity with true when
 * the verification thread has a resultList and with false when it is null.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class SMBAuthTimeoutTask extends PSMRunnable {
    final SMBAuthActivity.VerificationThread state;

    SMBAuthTimeoutTask(SMBAuthActivity.VerificationThread state) {
        this.state = state;
    }

    @Override
    public void run() {
        if (!this.state.cancelled) {
            // Only null counts as failure; an empty non-null list still gives true.
            if (this.state.resultList != null) {
                this.state.activity.finishWithResult(true);
            } else {
                this.state.activity.finishWithResult(false);
            }
        }
        super.end();
    }
}
