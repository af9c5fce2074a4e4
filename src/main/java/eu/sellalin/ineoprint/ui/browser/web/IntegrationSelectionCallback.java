/*
 * Receives the app picked in the integration selector and either reports an error or starts a
 * print that hands off to that app. A null choice shows a not-installed error. An app whose
 * validateFilePaths rejects the list gets an error message built by the selector fragment.
 * Otherwise an ACTIVATE intent aimed at the app's package and class goes to printTaskHandler, with
 * the same printChoice branching as ChoiceActionListener. The browser is reached through the
 * creating listener.
 */
package eu.sellalin.ineoprint.ui.browser.web;

import android.content.Intent;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;

import java.util.ArrayList;

class IntegrationSelectionCallback
implements IntegrationSelectorDialogFragment.SelectionListener {
    final IntegrationSelectorClickListener listener;

    IntegrationSelectionCallback(IntegrationSelectorClickListener integrationSelectorClickListener) {
        this.listener = integrationSelectorClickListener;
    }

    @Override
    public void onSelected(IntegrationAppInfo selectedApp) {
        if (selectedApp == null) {
            ErrorDialogHelper errorDialogHelper = new ErrorDialogHelper();
            errorDialogHelper.showErrorDialogById(this.listener.browser, R.string.msg_err_intent_app_not_installed_message, null);
        } else {
            ArrayList<String> validFilePathList = new ArrayList<>();
            // The capture file name is the only path the chosen app is asked to accept.
            validFilePathList.add("capture." + "pdf");
            if (!selectedApp.validateFilePaths(validFilePathList)) {
                String errorMessage = IntegrationSelectorDialogFragment.buildErrorMessage(this.listener.browser.context, true, selectedApp);
                ErrorDialogHelper errorDialogHelper = new ErrorDialogHelper();
                errorDialogHelper.showErrorDialog(this.listener.browser, errorMessage, null);
            } else {
                Intent intent = new Intent("eu.sellalin.ineoprint.action.ACTIVATE");
                // The explicit component means the intent goes only to the selected app's class
                // rather than being resolved by action.
                intent.setClassName(selectedApp.getPackageName(), selectedApp.getClassName());
                // Unlike ChoiceActionListener, every choice other than 0 and 1 starts the print
                // with true, not only choice 2. For 0 and 1 a capture runs first and its inverted
                // result is passed.
                if (this.listener.browser.printChoice != 0 && this.listener.browser.printChoice != 1) {
                    this.listener.browser.printTaskHandler.startPrint(this.listener.browser.printChoice, intent, true);
                } else {
                    boolean status = this.listener.browser.startCapture(this.listener.browser.printTaskHandler, this.listener.browser.printChoice);
                    this.listener.browser.printTaskHandler.startPrint(this.listener.browser.printChoice, intent, !status);
                }
            }
        }
    }
}
