/*
 * Handles the app picked in the integration selector for the content URIs passed in by
 * PrintingMfpAndAppFragment. If no app arrived, or the app rejects the files, it shows an error
 * dialog. Otherwise it starts the chosen app's activity with the files attached.
 */
package eu.sellalin.ineoprint.ui.selectmfp.printing;

import android.content.Intent;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;

import java.util.ArrayList;

class ActivateAppCallback implements IntegrationSelectorDialogFragment.SelectionListener {
    final PrintingMfpAndAppFragment fragment;
    final ArrayList files;

    ActivateAppCallback(PrintingMfpAndAppFragment fragment, ArrayList files) {
        this.fragment = fragment;
        this.files = files;
    }

    @Override
    public void onSelected(IntegrationAppInfo appInfo) {
        // A null choice is reported as an app that is not installed, and nothing is started.
        if (appInfo == null) {
            new ErrorDialogHelper().showErrorDialogById(fragment.context,
                    R.string.msg_err_intent_app_not_installed_message, null);
            return;
        }

        // check files
        boolean valid = appInfo.validateUris(files, fragment.context);
        // validateUris checks the shared content against the chosen app. On failure, the selector
        // dialog's own message builder supplies the text shown.
        if (!valid) {
            String msg = IntegrationSelectorDialogFragment.
                    buildErrorMessage(fragment.context, true, appInfo);
            new ErrorDialogHelper().showErrorDialog(fragment.context, msg, null);
            return;
        }

        Intent intent = new Intent("eu.sellalin.ineoprint.action.ACTIVATE");
        intent.putParcelableArrayListExtra("content", files);
        // The explicit package and class name target exactly the chosen app's component.
        intent.setClassName(appInfo.getPackageName(), appInfo.getClassName());
        // The activity is started for a result through the fragment, with request code 100.
        fragment.startActivityForResult(intent, 100);
    }
}
