/*
 * Sends a fixed list of items, given at construction, to the app chosen in the integration
 * selector. A null choice shows a not-installed error, and a list the app rejects shows an error
 * built for that app. Otherwise an ACTIVATE intent aimed at the app's package and class is handed
 * to startIntentSaveActivity with the items and false.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.Intent;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;

import java.util.ArrayList;

class IntegrationSendListener implements IntegrationSelectorDialogFragment.SelectionListener {
    final ArrayList items;
    final MyDocumentActivity activity;

    IntegrationSendListener(MyDocumentActivity activity, ArrayList arrayList) {
        this.activity = activity;
        this.items = arrayList;
    }

    @Override // eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment.SelectionListener
    public void onSelected(IntegrationAppInfo info) {
        if (info == null) {
            ErrorDialogHelper helper = new ErrorDialogHelper();
            helper.showErrorDialogById(this.activity, R.string.msg_err_intent_app_not_installed_message, null);
            return;
        }
        // Validation runs before the intent is built, so a rejected list starts nothing.
        if (!info.validateFilePaths(this.items)) {
            String message = IntegrationSelectorDialogFragment.buildErrorMessage(this.activity, false, info);
            ErrorDialogHelper helper2 = new ErrorDialogHelper();
            helper2.showErrorDialog(this.activity, message, null);
            return;
        }
        Intent intent = new Intent("eu.sellalin.ineoprint.action.ACTIVATE");
        intent.setClassName(info.getPackageName(), info.getClassName());
        this.activity.startIntentSaveActivity(intent, this.items, false);
    }
}
