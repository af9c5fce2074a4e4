/*
 * Key listener for SharePointAccountEditFragment fields that hides the soft keyboard on Enter and
 * consumes that press.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SharePointAccountEditKeyListener implements View.OnKeyListener {
    final SharePointAccountEditFragment fragment;

    SharePointAccountEditKeyListener(SharePointAccountEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyInfo) {
        // 0 is ACTION_DOWN and 66 is KEYCODE_ENTER. Only the Enter down event returns true; the
        // Enter up and every other key go on to default handling.
        if (keyInfo.getAction() == 0 && keyCode == 66) {
            ((InputMethodManager)this.fragment.context
                    .getSystemService("input_method"))
                            .hideSoftInputFromWindow(view.getWindowToken(), 0);
            return true;
        }
        return false;
    }
}
