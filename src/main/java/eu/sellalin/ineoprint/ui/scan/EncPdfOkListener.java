/*
 * Handles the OK button of the PDF encryption dialog: invalid input raises an error dialog and
 * leaves this dialog open, while valid input copies the password text into the fragment, reports
 * RESULT_OK with the switch state and password, then dismisses the dialog.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.app.Activity;
import android.view.View;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;

/**
 * implements onClickListener for dialog.
 */
class EncPdfOkListener implements View.OnClickListener {
    final ScanSettingEncPdfDialogFragment fragment;

    EncPdfOkListener(ScanSettingEncPdfDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.isInputValid()) {
            new ErrorDialogHelper().showErrorDialogById(
                    fragment.getActivity(),
                    R.string.msg_scan_enc_pdf_error_blank,
                    new BlankWarningOkListener(this)
            );
        } else {
            // With no resultListener set, nothing is reported and the dialog stays open.
            if (null != fragment.resultListener) {
                fragment.password = fragment.getPasswordText();
                fragment.resultListener.onSettingConfirmed(Activity.RESULT_OK, fragment.switchState, fragment.password);
                fragment.dismiss();
            }
        }
    }
}
