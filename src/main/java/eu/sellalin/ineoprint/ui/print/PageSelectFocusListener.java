/*
 * Focus listener for an EditText in the page-select dialog. Gaining focus sets the dialog window
 * to keep the soft keyboard visible and asks the fragment to show the keyboard after a delay.
 * Losing focus hides the keyboard only when the fragment's allPages flag is set.
 */
package eu.sellalin.ineoprint.ui.print;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

class PageSelectFocusListener implements View.OnFocusChangeListener {
    final PrintSettingPageSelectDialogFragment fragment;

    PageSelectFocusListener(PrintSettingPageSelectDialogFragment f) {
        this.fragment = f;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (fragment.dialog != null) {
                Window window = fragment.dialog.getWindow();
                if (window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
            // showKeyboardDelayed is called even when the dialog or its window is missing and the
            // input mode could not be set.
            fragment.showKeyboardDelayed();
        } else {
            if (fragment.allPages) {
                // The cast assumes this listener is only attached to EditText views.
                fragment.hideKeyboard((EditText) v);
            }
        }
    }
}
