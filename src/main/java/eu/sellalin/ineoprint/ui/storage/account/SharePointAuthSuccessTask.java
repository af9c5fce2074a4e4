package eu.sellalin.ineoprint.ui.storage.account;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class SharePointAuthSuccessTask extends PSMRunnable {
    final SharePointAuthActivity.AuthenticationThread state;

    SharePointAuthSuccessTask(SharePointAuthActivity.AuthenticationThread state) {
        this.state = state;
    }

    @Override
    public void run() {
        // Posted when no account name is found after sign-in. Skipped once cancelled. Reports 1,
        // the same code as SharePointAuthCompleteTask.
        if (!this.state.cancelled) {
            this.state.activity.finishAuthentication(1);
        }
        super.end();
    }
}
