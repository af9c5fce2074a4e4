/*
 * Sends content to the integration app picked in the selector. A null pick shows a not-installed
 * error. Next, the chosen app checks the supported file list, and a built error message is shown
 * if it refuses. On success the content list goes into an explicit ACTIVATE intent addressed to
 * that app. The intent is started for result with request code 100, so the reply comes back
 * through the activity's result handling.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.Intent;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;

import java.util.ArrayList;

class IntegrationSendListener implements IntegrationSelectorDialogFragment.SelectionListener {
    final MailListAndBodyActivity activity;
    final ArrayList supportedItems;
    final ArrayList contentItems;

    IntegrationSendListener(
            MailListAndBodyActivity mailListAndBodyActivity,
            ArrayList supported, ArrayList content) {
        activity = mailListAndBodyActivity;
        supportedItems = supported;
        contentItems = content;
    }

    @Override
    public void onSelected(IntegrationAppInfo selected) {

        String errorMessage;
        if (selected == null) {
            new ErrorDialogHelper().showErrorDialogById(activity,
                    R.string.msg_err_intent_app_not_installed_message, null);
            return;
        }

        // Validation uses supportedItems while the intent carries contentItems. The caller passes
        // the two lists separately.
        if (!selected.validateFilePaths(supportedItems)) {
            errorMessage = IntegrationSelectorDialogFragment
                    .buildErrorMessage(activity.appContext, false, selected);
            new ErrorDialogHelper().showErrorDialog(activity, errorMessage, null);
            return;
        }

        Intent intent = new Intent(
                "eu.sellalin.ineoprint.action.ACTIVATE");
        // The raw list is written as a parcelable array extra, so each element must be Parcelable
        // when the intent is sent.
        intent.putParcelableArrayListExtra("content", contentItems);
        intent.setClassName(selected.getPackageName(),
                selected.getClassName());
        activity.startActivityForResult(intent, 100);
    }

}
