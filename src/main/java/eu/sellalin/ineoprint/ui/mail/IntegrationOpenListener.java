/*
 * Handles the app picked in the integration selector. A null pick shows a not-installed error and
 * stops. Otherwise it builds an explicit ACTIVATE intent aimed at the chosen app's package and
 * class. It replaces any pending print task with a new IntegrationPrintTask bound to uiHandler3,
 * then asks that handler to show print progress from 0.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.Intent;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;

class IntegrationOpenListener implements IntegrationSelectorDialogFragment.SelectionListener {
    final MailListAndBodyActivity activity;

    IntegrationOpenListener(MailListAndBodyActivity mailListAndBodyActivity) {
        activity = mailListAndBodyActivity;
    }

    @Override
    public void onSelected(IntegrationAppInfo selected) {
        if (selected == null) {
            new ErrorDialogHelper().showErrorDialogById(activity,
                    R.string.msg_err_intent_app_not_installed_message, null);
            return;
        } else {
            Intent intent = new Intent(
                    "eu.sellalin.ineoprint.action.ACTIVATE");

            intent.setClassName(selected.getPackageName(),
                    selected.getClassName());
            // Both task fields are reset, so the activity holds only the newly created integration
            // task.
            activity.printTask = null;
            activity.integrationPrintTask = null;
            activity.integrationPrintTask = activity.new IntegrationPrintTask(
                    activity.uiHandler3, intent, selected);
            activity.uiHandler3.showPrintProgress(0);
        }
    }

}
