package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Works like ListNameActionCallback, except the files that still exist are printed, with a null
 * display name. dialogData must hold an ArrayList of Uri.
 */
class ListNameNullActionCallback implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    ListNameNullActionCallback(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object ignored) {
        ArrayList<Uri> selectedData = (ArrayList<Uri>) activity.dialogData;
        String mimeType = activity.getMimeType(selectedData);
        activity.executePrintCore(selectedData, mimeType, null);
    }

    @Override
    public void onCancel(Object ignored) {
    }

    @Override
    public void onBackKeyEvent(Object ignored) {
    }
}
