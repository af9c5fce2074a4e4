package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;
import eu.sellalin.ineoprint.ui.storage.filer.SelectedFilerData;

import java.util.ArrayList;

/**
 * On confirm, runs the secure function over the selection stored in activity.dialogData, which
 * must hold an ArrayList of SelectedFilerData. Cancel and back do nothing.
 */
class ListNameActionCallback implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    ListNameActionCallback(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object ignored) {
        ArrayList<SelectedFilerData> selectedData = (ArrayList<SelectedFilerData>) activity.dialogData;
        String mimeType = activity.getMimeType(selectedData);
        activity.callSecureFunction(selectedData, mimeType);
    }

    @Override
    public void onCancel(Object ignored) {
    }

    @Override
    public void onBackKeyEvent(Object ignored) {
    }
}
