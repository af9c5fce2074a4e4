/*
 * Reacts to a pick in the integration app selector. With no app, it shows the not-installed error.
 * Otherwise it builds an explicit ACTIVATE intent for the chosen component, installs a new
 * IntegrationCallback as the activity's send helper, and starts the printing progress.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.Intent;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;

/**
 * 外部アプリ起動処理。
 */
class IntegrationActivateHandler implements IntegrationSelectorDialogFragment.SelectionListener {

    final MailBodyActivity activity;

    IntegrationActivateHandler(MailBodyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelected(IntegrationAppInfo selected) {
        if (selected == null) {
            // 連携アプリがインストールされていない
            ErrorDialogHelper errreporter = new ErrorDialogHelper();
            errreporter.showErrorDialogById(this.activity,
                    R.string.msg_err_intent_app_not_installed_message, null);
            return;
        }

        final Intent intent = new Intent("eu.sellalin.ineoprint.action.ACTIVATE");

        intent.setClassName(selected.getPackageName(), selected.getClassName());

        // Clearing printHelper matters because DispatchTask checks printHelper before
        // intentAppHelper; if printHelper were left set, the new callback would never be used.
        this.activity.printHelper = null;
        this.activity.intentAppHelper = null;
        this.activity.intentAppHelper = this.activity.new IntegrationCallback(this.activity.uiHandler2, intent, selected);

        this.activity.uiHandler2.showPrintingProgress(0);
    }
}
