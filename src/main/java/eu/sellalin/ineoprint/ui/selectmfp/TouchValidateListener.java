/*
 * Checks the community name when the positive button is touched. On touch-up, if public is
 * unchecked and the name is invalid, it shows an error and consumes the touch.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.view.MotionEvent;
import android.view.View;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;

class TouchValidateListener implements View.OnTouchListener {
    final MessageDialog dialog;

    TouchValidateListener(MessageDialog dialog) {
        this.dialog = dialog;
    }

    // Called when a touch event is dispatched to a view.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event == null) {
            return false;
        }

        int iAction = event.getAction();
        // Only ACTION_UP is checked; returning false for every other action lets the button handle
        // presses normally.
        if (iAction != (MotionEvent.ACTION_UP)) {
            return false;
        }

        String strCommName = dialog.communityEdit.getText().toString();
        if (!dialog.publicCheckBox.isChecked() &&
                !dialog.isValidCommunityName(strCommName)) {
            new ErrorDialogHelper().showErrorDialogById(dialog.context, R.string.error_dlg_message_invalid_community_name, null);
            // Returning true consumes the up event, so the button's click never fires.
            return true;
        }

        return false;
    }
}
