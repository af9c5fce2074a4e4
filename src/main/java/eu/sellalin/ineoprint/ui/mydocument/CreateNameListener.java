/*
 * Validates a name typed into a create dialog and submits it to the finder controller with index
 * 0. Null or empty text shows an "enter a name" error, and text containing the path separator
 * shows a file-name error. Otherwise the activity's file extension, when set, is appended before
 * submission. Nothing happens without a finder controller, and the other dialog outcomes are
 * ignored.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class CreateNameListener implements MyDocumentActivity.DialogCallback {
    final MyDocumentActivity activity;

    CreateNameListener(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogConfirmWithText(String text, Object param, MyDocumentActivity.CreateDialogType dialogType) {
        if (this.activity.finderController != null) {
            // Null and empty text both fall through to the enter-name error below; each valid
            // branch returns before reaching it.
            if (text != null && !text.equals("")) {
                if (text.contains(DialogUtil.PATH_SEPARATOR)) {
                    ErrorDialogHelper helper = new ErrorDialogHelper();
                    helper.showErrorDialogById(this.activity, R.string.file_name_error_message, null);
                    return;
                } else if (this.activity.fileExtension == null) {
                    this.activity.finderController.submitName(0, text);
                    return;
                } else {
                    // Example: text "report" with extension ".pdf" is submitted as "report.pdf".
                    // The extension is appended exactly as stored, with no separator added.
                    this.activity.finderController.submitName(0, text + this.activity.fileExtension);
                    return;
                }
            }
            ErrorDialogHelper helper2 = new ErrorDialogHelper();
            helper2.showErrorDialogById(this.activity, R.string.file_name_enter_message, null);
        }
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogCancel(Object param, MyDocumentActivity.CreateDialogType dialogType) {
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogDismissed(Object param, MyDocumentActivity.CreateDialogType dialogType) {
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogConfirm(Object param, MyDocumentActivity.CreateDialogType dialogType) {
    }
}
