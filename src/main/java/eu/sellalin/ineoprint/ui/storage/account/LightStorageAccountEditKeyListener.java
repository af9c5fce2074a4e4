/*
 * Key listener for LightStorageAccountEditFragment fields that hides the soft keyboard when Enter
 * is pressed and consumes that key press.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class LightStorageAccountEditKeyListener implements View.OnKeyListener {
    final LightStorageAccountEditFragment fragment;

    LightStorageAccountEditKeyListener(LightStorageAccountEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyInfo) {
        // 0 is KeyEvent.ACTION_DOWN and 66 is KEYCODE_ENTER. Only the down event is consumed, so
        // the up event and every other key return false and keep their default handling.
        if (keyInfo.getAction() == 0 && keyCode == 66) {
            InputMethodManager inputMethodManager
                    = (InputMethodManager)this.fragment.context.getSystemService("input_method");
            // getSystemService can return null; the hide is then skipped instead of throwing.
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            return true;
        } else {
            return false;
        }
    }
}
