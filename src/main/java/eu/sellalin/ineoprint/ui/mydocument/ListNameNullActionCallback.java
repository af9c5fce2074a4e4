package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;
import eu.sellalin.ineoprint.ui.storage.filer.SelectedFilerData;

import java.util.ArrayList;

/**
 * Works like ListNameActionCallback, except the secure function receives an explicit null third
 * argument. dialogData must hold an ArrayList of SelectedFilerData.
 */
class ListNameNullActionCallback implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    ListNameNullActionCallback(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object ignored) {
        ArrayList<SelectedFilerData> selectedData = (ArrayList<SelectedFilerData>) activity.dialogData;
        String mimeType = activity.getMimeType(selectedData);
        activity.callSecureFunction(selectedData, mimeType, null);
    }

    @Override
    public void onCancel(Object ignored) {
    }

    @Override
    public void onBackKeyEvent(Object ignored) {
    }
}
