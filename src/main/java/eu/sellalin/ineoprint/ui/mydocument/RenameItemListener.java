/*
 * Checks a note name typed into the rename dialog before an upload starts. A name already in the
 * copy helper's book name list opens the edit-name error dialog. An empty name, or one containing
 * the path separator, shows an error whose button calls requestSaveFile again. A valid name is set
 * on the upload destination and the upload starts. Cancel and dismiss both return to
 * requestSaveFile with the activity's intent.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.storage.DialogUtil;

import java.util.ArrayList;
import java.util.Iterator;

class RenameItemListener implements MyDocumentActivity.DialogCallback {
    final MyDocumentActivity activity;

    RenameItemListener(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogConfirmWithText(String text, Object param, MyDocumentActivity.CreateDialogType dialogType) {
        if (this.activity.finderController != null) {
            // -1 means no warning. Only the empty and path-separator cases set it, so a valid name
            // with no copy helper or no destination ends with no dialog and no upload.
            int warningId = -1;
            if (text == null || text.equals("")) {
                warningId = R.string.file_name_enter_message;
            } else {
                if (this.activity.copyHelper != null) {
                    // The duplicate check runs before the separator check, so a listed name that
                    // contains the separator gets the duplicate error.
                    ArrayList<String> list = this.activity.copyHelper.getBookNameList();
                    if (list != null) {
                        Iterator<String> it = list.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                break;
                            }
                            String ent = it.next();
                            // The entered name is already in use
                            if (ent.equals(text)) {
                                this.activity.showEditEvernoteNameErrorDialog(ent, "");
                                return;
                            }
                        }
                    }
                }
                if (text.contains(DialogUtil.PATH_SEPARATOR)) {
                    warningId = R.string.file_name_error_message;
                } else if (this.activity.copyHelper != null && this.activity.copyHelper.uploadDestination != null) {
                    this.activity.copyHelper.uploadDestination.setEvernoteNoteName(text);
                    this.activity.startUpload();
                    return;
                }
            }
            if (warningId != -1) {
                // Example: empty text sets file_name_enter_message, and pressing the error's
                // button returns to requestSaveFile through RenameRetryClickListener.
                new ErrorDialogHelper().showErrorDialogById(this.activity, warningId, new RenameRetryClickListener(this));
            }
        }
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogCancel(Object param, MyDocumentActivity.CreateDialogType dialogType) {
        this.activity.requestSaveFile(this.activity.getIntent());
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogDismissed(Object param, MyDocumentActivity.CreateDialogType dialogType) {
        this.activity.requestSaveFile(this.activity.getIntent());
    }

    @Override // eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity.DialogCallback
    public void onDialogConfirm(Object param, MyDocumentActivity.CreateDialogType dialogType) {
    }
}
