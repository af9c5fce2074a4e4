/*
 * Selection listener that launches a chosen integration app with mail content. It rejects a
 * missing app, then checks requiredItems against the app through validateFilePaths and shows a
 * built error message on failure. Only after both checks pass does it start the app's ACTIVATE
 * activity for a result, carrying contentItems.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.Intent;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;

import java.util.ArrayList;

class IntegrationChoiceHandler implements IntegrationSelectorDialogFragment.SelectionListener {

    final MailBodyActivity activity;
    /**
     * requiredItems are the paths the selected app must accept, while contentItems are what is
     * actually sent; contentItems must hold Parcelable elements to go into the intent as a
     * parcelable list extra.
     */
    final ArrayList requiredItems;
    final ArrayList contentItems;

    IntegrationChoiceHandler(MailBodyActivity activity, ArrayList requiredItems, ArrayList contentItems) {
        super();
        this.activity = activity;
        this.requiredItems = requiredItems;
        this.contentItems = contentItems;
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

        // 全てのファイルが有効か確認。
        boolean checkvalid = selected.validateFilePaths(this.requiredItems);
        if (checkvalid == false) {
            // 有効でない場合
            String message = IntegrationSelectorDialogFragment.buildErrorMessage(this.activity.activityContext, false, selected);
            ErrorDialogHelper errreporter = new ErrorDialogHelper();
            errreporter.showErrorDialog(this.activity, message, null);
            return;
        }

        final Intent intent = new Intent("eu.sellalin.ineoprint.action.ACTIVATE");
        intent.putParcelableArrayListExtra("content", this.contentItems);

        intent.setClassName(selected.getPackageName(), selected.getClassName());
        // setClassName makes the intent explicit, so only the selected component receives it.
        // Request code 100 is the value the activity's onActivityResult gets back for this launch.
        this.activity.startActivityForResult(intent, 100);
    }
}
