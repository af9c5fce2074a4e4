/*
 * Runnable that shows the soft keyboard for the page-select fragment's start-page field. It skips
 * the keyboard if the fragment is detached from its activity, and it calls end() afterwards in
 * both cases.
 */
package eu.sellalin.ineoprint.ui.print;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

class ShowKeyboardTask extends PSMRunnable {
    final PrintSettingPageSelectDialogFragment fragment;

    ShowKeyboardTask(PrintSettingPageSelectDialogFragment f) {
        fragment = f;
    }

    @Override
    public void run() {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(fragment.startPageEdit, 0);
        }
        super.end();
    }
}
