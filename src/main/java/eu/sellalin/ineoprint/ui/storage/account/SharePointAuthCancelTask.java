package eu.sellalin.ineoprint.ui.storage.account;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class SharePointAuthCancelTask extends PSMRunnable {
    final SharePointAuthActivity.AuthenticationThread state;

    SharePointAuthCancelTask(SharePointAuthActivity.AuthenticationThread state) {
        this.state = state;
    }

    @Override
    public void run() {
        // Skipped after cancellation so a user cancel is not overwritten. Otherwise reports -1.
        if (!this.state.cancelled) {
            this.state.activity.finishAuthentication(-1);
        }
        super.end();
    }
}
