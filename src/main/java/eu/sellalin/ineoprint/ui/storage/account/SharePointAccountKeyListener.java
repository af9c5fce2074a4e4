/*
 * Key listener for SharePointAccountEditFragment that hides the soft keyboard when Enter is
 * pressed, with the same checks as SharePointAccountEditKeyListener.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SharePointAccountKeyListener implements View.OnKeyListener {
    final SharePointAccountEditFragment fragment;

    SharePointAccountKeyListener(SharePointAccountEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyInfo) {
        // ACTION_DOWN (0) with KEYCODE_ENTER (66) is consumed and closes the keyboard for this
        // view's window; everything else returns false.
        if (keyInfo.getAction() == 0 && keyCode == 66) {
            ((InputMethodManager)this.fragment.context
                    .getSystemService("input_method"))
                            .hideSoftInputFromWindow(view.getWindowToken(), 0);
            return true;
        }
        return false;
    }
}
