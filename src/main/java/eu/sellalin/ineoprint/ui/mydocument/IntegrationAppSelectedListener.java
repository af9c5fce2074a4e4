/*
 * Handles the choice of an app from the integration selector for the files selected in the finder.
 * A null choice shows a not-installed error. Otherwise it builds an ACTIVATE intent aimed at the
 * chosen app's package and class and stores it on the activity. It then checks the selected items'
 * paths against the app and, if they pass, calls getSaasUriList on the activity.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.Intent;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;
import eu.sellalin.ineoprint.ui.storage.filer.SelectedFilerData;

import java.util.ArrayList;
import java.util.Iterator;

class IntegrationAppSelectedListener implements IntegrationSelectorDialogFragment.SelectionListener {
    final MyDocumentActivity activity;

    IntegrationAppSelectedListener(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override // eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment.SelectionListener
    public void onSelected(IntegrationAppInfo info) {
        if (info == null) {
            ErrorDialogHelper helper = new ErrorDialogHelper();
            helper.showErrorDialogById(this.activity, R.string.msg_err_intent_app_not_installed_message, null);
            return;
        }
        Intent intent = new Intent("eu.sellalin.ineoprint.action.ACTIVATE");
        intent.setClassName(info.getPackageName(), info.getClassName());
        // The intent is stored before validation, so it stays on the activity even when validation
        // fails or no finder controller exists.
        this.activity.pendingIntent2 = intent;
        if (this.activity.finderController != null) {
            ArrayList<SelectedFilerData> filers = this.activity.finderController.getSelectedItems();
            // With no selected items, the path check is skipped and getSaasUriList is still
            // called.
            if (filers != null && filers.size() > 0) {
                ArrayList<String> paths = new ArrayList<>();
                if (filers != null && filers.size() > 0) {
                    Iterator<SelectedFilerData> it = filers.iterator();
                    while (it.hasNext()) {
                        SelectedFilerData data = it.next();
                        try {
                            // An item whose description throws KMAppException is left out of the
                            // list, so validation sees only the paths that could be read.
                            paths.add(data.item.getDescription());
                        } catch (KMAppException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!info.validateFilePaths(paths)) {
                    String message = IntegrationSelectorDialogFragment.buildErrorMessage(this.activity, false, info);
                    ErrorDialogHelper helper2 = new ErrorDialogHelper();
                    helper2.showErrorDialog(this.activity, message, null);
                    return;
                }
            }
            this.activity.getSaasUriList();
        }
    }
}
