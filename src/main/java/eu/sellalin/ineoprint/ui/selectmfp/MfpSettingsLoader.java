/*
 * Drives the settings retrieval for one printer. startConnect stores the capability, printer info
 * and task, then opens the auth dialog through AuthDialogHelper. onConnectFinished closes the
 * progress dialog and passes the outcome to the activity. showProgressDialog shows a cancelable
 * spinner whose cancel paths go to ProgressCancelListener. The cancelled and isRunning flags, the
 * progress dialog and the activity are inherited state shared with the parent presenter.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import eu.sellalin.ineoprint.R;

import eu.sellalin.ineoprint.ui.nfcutil.NfcAuthUtil;

import jp.co.dalvolor.sdk.MfpInfo;

public class MfpSettingsLoader extends MfpSelectPresenter {
    public MfpSettingsLoader(Activity activity, SelectMfpTypes.StringPair names,
            DeviceSession settings, ProgressDialog progressDialog) {
        super(activity, progressDialog);
        this.settings = settings;
        connectionInfo = new AuthDialogHelper.PrinterNames(names.first, names.second);
    }

    /**
     * The back key and the negative button both end in the activity's onWifiRestored, through
     * ProgressCancelListener.
     */
    @Override
    public void showProgressDialog() {

        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setTitle(R.string.get_mfp_settings_progress_dlg_title);
        this.progressDialog.setMessage(activity.getString(R.string.get_mfp_settings_progress_dlg_message));
        this.progressDialog.setCancelable(true);
        this.progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        // The negative button's listener only calls dialog.cancel(), which routes the click into
        // the cancel listener set above.
        this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                activity.getString(R.string.auth_progress_dlg_cancel_btn),
                new ProgressCancelClickListener(this));
        this.progressDialog.show();
    }

    /**
     * The dialog is dismissed and isRunning cleared before any callback, even after a cancel. Auth
     * info is applied only when result is 0. Settings are reported only if not cancelled.
     * resetWifiSwitch always runs last.
     */
    @Override
    public void onConnectFinished(int result, boolean gotAuthInfo,
            String encryptedSecuritCode) {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        isRunning = false;

        if (!cancelled) {
            // A nonzero result skips both auth steps but is still passed on to onEditResult.
            if (result == 0) {
                applyExtServerAuth();
                NfcAuthUtil.setActiveTagAuthInfo2(settings, gotAuthInfo, activity, mfpInfo, encryptedSecuritCode);
            }
            activity.onEditResult(connectionInfo.printerDisplayName, settings, capability,
                    mfpInfo, result);
        }

        activity.resetWifiSwitch();
    }

    @Override
    public void startConnect(jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability,
            MfpInfo mfpInfo, String consoleUser, String consolePass,
            boolean showAuth, SelectMfpTask task) {
        this.task = task;
        this.capability = capability;
        this.mfpInfo = mfpInfo;
        // showAuth is stored as the cancelable flag that is later handed to the auth dialog
        // helper.
        cancelable = showAuth;
        launchConnectTask();
    }

    private void launchConnectTask() {
        // The dialog helper receives this presenter as well as the activity, and the printer names
        // are rebuilt from the stored connection names.
        AuthDialogHelper helper = new AuthDialogHelper(activity, this);
        helper.buildView(
                new AuthDialogHelper.PrinterNames(connectionInfo.printerModelName,
                        connectionInfo.printerDisplayName), capability,
                settings, mfpInfo, cancelable);
        helper.showDialog();
    }
}
