/*
 * Posted from SharePointAuthActivity's AuthenticationThread. Unless that thread was cancelled, it
 * ends the activity through finishAuthentication(1), and it calls end() in every case.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class SharePointAuthCompleteTask extends PSMRunnable {
    final SharePointAuthActivity.AuthenticationThread state;

    SharePointAuthCompleteTask(SharePointAuthActivity.AuthenticationThread state) {
        this.state = state;
    }

    @Override
    public void run() {
        if (!this.state.cancelled) {
            this.state.activity.finishAuthentication(1);
        }
        super.end();
    }
}
