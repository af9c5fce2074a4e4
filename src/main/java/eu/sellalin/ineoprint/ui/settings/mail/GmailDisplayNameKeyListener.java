/*
 * Handles Enter in the Gmail display-name field: it hides the soft keyboard and copies the field's
 * text into the fragment's accountName, so the name is kept without pressing submit.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class GmailDisplayNameKeyListener implements View.OnKeyListener {
    final GmailAccountEditFragment fragment;

    GmailDisplayNameKeyListener(GmailAccountEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only the key-down of Enter is consumed. Other keys, and Enter's key-up, return false so
        // the EditText handles them normally.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    ((InputMethodManager) fragment.context.getSystemService(fragment.context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                    fragment.accountName = fragment.getTextFromEditText(fragment.displayNameEdit);
                    ret = true;
                    break;
            }
        }
        return ret;
    }
}
