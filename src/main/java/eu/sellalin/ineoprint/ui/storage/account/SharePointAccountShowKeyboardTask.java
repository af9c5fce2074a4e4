/*
 * Posted task that opens the soft keyboard on the fragment's domain name field, and skips the
 * request when the fragment has no activity.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class SharePointAccountShowKeyboardTask extends PSMRunnable {
    final SharePointAccountEditFragment fragment;

    SharePointAccountShowKeyboardTask(SharePointAccountEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Activity activity = this.fragment.getActivity();
        // getActivity is null once the fragment is detached, so a task that runs late does nothing
        // but still reaches end().
        if (activity != null) {
            ((InputMethodManager)activity
                    .getSystemService("input_method"))
                            .showSoftInput(
                                    this.fragment.domainNameEdit, 0);
        }
        super.end();
    }
}
