/*
 * When the watched view gains focus, asks the fragment's dialog window to keep the soft keyboard
 * showing. Losing focus, or a missing dialog or window, changes nothing.
 */
package eu.sellalin.ineoprint.ui.print;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

class CopiesFocusListener implements View.OnFocusChangeListener {
    final PrintCopiesSelectDialogFragment fragment;

    CopiesFocusListener(PrintCopiesSelectDialogFragment c) {
        fragment = c;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && fragment.dialog != null) {
            Window w = fragment.dialog.getWindow();
            if (w != null) {
                // With this mode the window shows the keyboard whenever it receives focus.
                w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    }
}
