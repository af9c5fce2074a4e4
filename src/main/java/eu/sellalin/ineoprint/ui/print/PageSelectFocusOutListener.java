/*
 * Focus listener that reacts only to focus loss: when the fragment's allPages flag is set, it
 * hides the keyboard for the EditText that lost focus; gaining focus does nothing.
 */
package eu.sellalin.ineoprint.ui.print;

import android.view.View;
import android.widget.EditText;

class PageSelectFocusOutListener implements View.OnFocusChangeListener {
    final PrintSettingPageSelectDialogFragment fragment;

    PageSelectFocusOutListener(PrintSettingPageSelectDialogFragment f) {
        this.fragment = f;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (fragment.allPages) {
                fragment.hideKeyboard((EditText) v);
            }
        }
    }
}
