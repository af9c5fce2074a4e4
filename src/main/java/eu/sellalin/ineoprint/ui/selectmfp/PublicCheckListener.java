package eu.sellalin.ineoprint.ui.selectmfp;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;

class PublicCheckListener implements CompoundButton.OnCheckedChangeListener {
    final MessageDialog dialog;

    PublicCheckListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    // Called when the checked state of a compound button has changed.
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The edit box is enabled only while public is unchecked, matching the state showDialog
        // sets at start.
        dialog.communityEdit.setEnabled(isChecked ? false : true);

        // force edit box lose focus and hide screen keybord when public is checked
        if (isChecked) {
            // forcing focus to public title and place cursor here
            dialog.publicTitle.requestFocusFromTouch();

            // The keyboard is hidden through the checkbox's window token; unchecking leaves focus
            // and keyboard as they are.
            InputMethodManager inputMethodManager = (InputMethodManager)dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(buttonView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
