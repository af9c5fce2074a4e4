package eu.sellalin.ineoprint.ui.storage.account;

import android.app.Activity;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class SharePointAuthCancelTask extends PSMRunnable {
    final SharePointAuthActivity.AuthenticationThread state;

    SharePointAuthCancelTask(SharePointAuthActivity.AuthenticationThread state) {
        this.state = state;
    }

    @Override
    public void run() {
        // Posted after a successful sign-in that found the account name. Skipped after
        // cancellation so a user cancel is not overwritten. Otherwise reports RESULT_OK.
        if (!this.state.cancelled) {
            this.state.activity.finishAuthentication(Activity.RESULT_OK);
        }
        super.end();
    }
}
