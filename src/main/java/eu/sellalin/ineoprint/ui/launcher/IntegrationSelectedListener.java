/*
 * Handles the choice made in the integration selector. It shows an error when no app was returned
 * or the app rejects the file list. Otherwise it starts the chosen app's activity with the
 * captured image's Uri and clears the launcher's shared capture Uri.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.content.Intent;
import android.net.Uri;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo;
import eu.sellalin.ineoprint.ui.integration.IntegrationSelectorDialogFragment;

import java.util.ArrayList;

/**
 * Hands the captured image to the integration app the user picked, after the app has accepted
 * the file.
 */
class IntegrationSelectedListener implements IntegrationSelectorDialogFragment.SelectionListener {
    final KMLauncherActivity act;
    /**
     * Paths checked by the chosen app before anything is sent.
     */
    final ArrayList<String> itemList;
    /**
     * The Uri that is sent to the chosen app.
     */
    final Uri uri;

    IntegrationSelectedListener(KMLauncherActivity act, ArrayList<String> itemList, Uri uri) {
        this.act = act;
        this.itemList = itemList;
        this.uri = uri;
    }

    @Override
    public void onSelected(IntegrationAppInfo appInfo) {
        // A null selection means the chosen app is not installed.
        if (appInfo == null) {
            new ErrorDialogHelper().showErrorDialogById(act, R.string.msg_err_intent_app_not_installed_message, null);
        } else if (!appInfo.validateFilePaths(itemList)) {
            String message = IntegrationSelectorDialogFragment.buildErrorMessage(act, false, appInfo);
            new ErrorDialogHelper().showErrorDialog(act, message, null);
        } else {
            // An explicit component plus this custom action means only the chosen app's activity
            // receives it.
            Intent intent = new Intent("eu.sellalin.ineoprint.action.ACTIVATE");
            intent.setClassName(appInfo.getPackageName(), appInfo.getClassName());
            // The Uri goes both as the intent data and as EXTRA_STREAM, so the receiver can read
            // it either way.
            intent.setData(uri);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            act.startActivity(intent);
            // Cleared only after a successful hand-off; both error paths leave the static capture
            // Uri as it was.
            KMLauncherActivity.captureUri = null;
        }
    }
}
