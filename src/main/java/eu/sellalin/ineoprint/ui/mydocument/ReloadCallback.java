/*
 * Dialog listener whose confirm asks the activity's finder controller to delete the selected file.
 * Cancel and the back key do nothing, and confirm is skipped when there is no controller.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class ReloadCallback implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    ReloadCallback(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object data) {
        if (activity.finderController != null) {
            activity.finderController.deleteSelectedFile();
        }
    }

    @Override
    public void onCancel(Object data) {
    }

    @Override
    public void onBackKeyEvent(Object data) {
    }
}
