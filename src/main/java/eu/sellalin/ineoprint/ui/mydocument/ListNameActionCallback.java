package eu.sellalin.ineoprint.ui.mydocument;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;
import android.net.Uri;

import java.util.ArrayList;

/**
 * On confirm, goes on sharing the files that still exist, stored in activity.dialogData, which
 * must hold an ArrayList of Uri. Cancel and back do nothing.
 */
class ListNameActionCallback implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    ListNameActionCallback(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object ignored) {
        ArrayList<Uri> selectedData = (ArrayList<Uri>) activity.dialogData;
        String mimeType = activity.getMimeType(selectedData);
        activity.executeShareCore(selectedData, mimeType);
    }

    @Override
    public void onCancel(Object ignored) {
    }

    @Override
    public void onBackKeyEvent(Object ignored) {
    }
}
