/*
 * Asks the input method manager to show the soft keyboard for the listener's edit field, then
 * calls end whether or not a context was present.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.view.inputmethod.InputMethodManager;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class ShowKeyboardRunnable extends PSMRunnable {
    final ManualSearchShowListener listener;

    ShowKeyboardRunnable(ManualSearchShowListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.context != null) {
            // input_method is the system service name for InputMethodManager.
            InputMethodManager imm = (InputMethodManager) this.listener.context.getSystemService("input_method");
            imm.showSoftInput(this.listener.editText, 0);
        }
        super.end();
    }
}
