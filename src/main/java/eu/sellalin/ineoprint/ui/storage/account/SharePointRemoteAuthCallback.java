/*
 * Callbacks for the password dialog of SharePointRemoteAuthActivity. Entered text is passed on to
 * authentication; a plain confirm or a cancel closes the activity with RESULT_FAILURE.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class SharePointRemoteAuthCallback implements DialogUtil.InputDialogCallback {
    final SharePointRemoteAuthActivity activity;

    SharePointRemoteAuthCallback(SharePointRemoteAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirmWithText(String inputText, Object data) {
        // The password is stored before authenticate starts the worker thread, so under the Java
        // memory model the thread sees it.
        this.activity.password = inputText;
        this.activity.authenticate();
    }

    @Override
    public void onConfirm(Object data) {
        // 1 is the activity's DLG_ASK_PASSWORD id; the dialog is dismissed before the activity
        // finishes.
        this.activity.dismissDialog(1);
        this.activity.setResult(SharePointRemoteAuthActivity.RESULT_FAILURE);
        this.activity.finish();
    }

    @Override
    public void onCancel(Object data) {
        // Cancelling ends the same way as a confirm without text, with RESULT_FAILURE.
        this.activity.dismissDialog(1);
        this.activity.setResult(SharePointRemoteAuthActivity.RESULT_FAILURE);
        this.activity.finish();
    }
}
