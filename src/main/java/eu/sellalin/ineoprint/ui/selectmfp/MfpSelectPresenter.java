/*
 * Coordinates the login step of a printer connection between the background SelectMfpTask and
 * SelectMfpActivity. The task calls showProgressDialog before it starts, and startConnect from its
 * progress update, which opens an auth dialog. The dialog answers through onValidate, onConfirm or
 * onDismiss, and onConfirm hands the login data to the task, which is waiting for it. When the
 * task ends, onConnectFinished closes the progress dialog, fills the auth fields of the MfpInfo on
 * success and reports to the activity, unless onDismiss cancelled the run. The task reads the
 * capability field directly.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.easyconnect.mfp.DefaultAuthStore;
import eu.sellalin.ineoprint.ui.log.Logger;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.common.CustomizedLoginInfo;
import jp.co.dalvolor.sdk.common.ScreenInfo;

public class MfpSelectPresenter implements AuthDialogHelper.AuthCallback {
    private static final String LOG_TAG = MfpSelectPresenter.class.getSimpleName();

    /**
     * The display name is replaced by the one chosen in onConfirm and is the name passed to the
     * activity with the result.
     */
    protected AuthDialogHelper.PrinterNames connectionInfo = new AuthDialogHelper.PrinterNames();
    /**
     * Set to null once onConnectFinished dismisses it, which is why the cancel listeners and
     * onConfirm check it before use.
     */
    protected ProgressDialog progressDialog;

    /**
     * The cast in the constructor throws ClassCastException for any activity that is not a
     * SelectMfpActivity.
     */
    protected SelectMfpActivity activity;

    /**
     * Set by onDismiss; once true, onConnectFinished no longer reports to the activity.
     */
    protected boolean cancelled;

    protected boolean isRunning;
    protected jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability;
    protected MfpInfo mfpInfo;

    /**
     * Holds the auth error code the task writes before it returns -4, not a position in a list.
     */
    protected int selectedIndex;
    /**
     * Login data from the last onConfirm, null until then; applyExtServerAuth reads it.
     */
    protected DeviceSession settings;
    protected boolean cancelable = false;
    protected SelectMfpTask task;
    private DefaultAuthStore authStore = null;

    public MfpSelectPresenter(final Activity activity, final ProgressDialog progressDialog) {

        this.activity = (SelectMfpActivity) activity;
        isRunning = true;
        cancelled = false;
        this.progressDialog = progressDialog;
        authStore = new DefaultAuthStore(this.activity);
    }

    /**
     * The button is created with a null listener, and its click listener is attached only after
     * show(), because getButton returns the button only once the dialog is shown. Replacing the
     * button's listener also keeps the default dismiss-on-click from running, so the dialog stays
     * open to show the cancel message.
     */
    public void showProgressDialog() {
        if (progressDialog != null) {
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(R.string.get_mfp_settings_progress_dlg_title);
            progressDialog.setMessage(activity.getString(R.string.get_mfp_settings_progress_dlg_message));
            // Not cancelable, so the back key reaches CancelKeyListener instead of closing the
            // dialog.
            progressDialog.setCancelable(false);
            progressDialog.setOnKeyListener(new CancelKeyListener(this));
            progressDialog.setButton(activity.getString(
                    R.string.auth_progress_dlg_cancel_btn), (DialogInterface.OnClickListener) null);
            progressDialog.show();
            progressDialog.getButton(ProgressDialog.BUTTON_POSITIVE).setOnClickListener(new CancelClickListener(this));
        }
    }

    public void onConnectFinished(final int result, final boolean isNoAuth, final String screenId) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        isRunning = false;
        // Skipped after onDismiss, which has already sent -6, so the activity gets one result per
        // run.
        if (!cancelled) {
            // Only a successful run updates the MfpInfo auth fields.
            if (result == 0) {
                applyExtServerAuth();
            }
            activity.onRegistResult(connectionInfo.printerDisplayName, settings, capability, mfpInfo, result);
        }
    }

    /**
     * Derives the external-server flag and the auth type from the confirmed settings. The access
     * token serves as the server name: null or empty gives extServer 0, anything else gives 1. A
     * user name of exactly "public" gives authType 0. Any other name, including null or missing
     * settings, replaces -1000 in capability fields a and b with 0, lets the SDK's getAuthType
     * compute the type, and then forces 6 when onConfirm set a customized login. The capability
     * must be non-null on that path.
     */
    protected void applyExtServerAuth() {
        String extServerName = null;

        if (settings != null) {
            extServerName = settings.getAccessToken();
        }

        if ((extServerName == null) || TextUtils.isEmpty(extServerName)) {
            mfpInfo.extServer = 0;
        } else {
            mfpInfo.extServer = 1;
        }
        mfpInfo.extServerName = extServerName;
        String userId = null;
        if (settings != null) {
            userId = settings.getUserName();
        }

        if ((userId != null) && userId.equals("public")) {
            mfpInfo.authType = 0;
        } else {
            // Changes the shared capability object in place before getAuthType reads it.
            if (capability.a == -1000) {
                capability.a = 0;
            }
            if (capability.b == -1000) {
                capability.b = 0;
            }
            mfpInfo.authType = mfpInfo.getAuthType(capability);
            if (mfpInfo.customizedLogin != null) {
                mfpInfo.authType = 6;
            }
        }
    }

    /**
     * Runs on the UI thread from the task's progress update. It stores what the task found and
     * opens the login dialog; the task keeps waiting until onConfirm or onDismiss answers.
     */
    public void startConnect(final jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability,
                             final MfpInfo mfpInfo, final String modelName, final String screenName,
                             final boolean cancelable, final SelectMfpTask task) {
        this.task = task;
        this.capability = capability;
        this.mfpInfo = mfpInfo;
        connectionInfo.printerModelName = modelName;
        connectionInfo.printerDisplayName = screenName;
        this.cancelable = cancelable;

        launchConnectTask();
    }

    private void launchConnectTask() {
        final AuthDialogHelper dialogHelper = new AuthDialogHelper(activity, this);

        dialogHelper.buildView(new AuthDialogHelper.PrinterNames(connectionInfo.printerModelName,
                        connectionInfo.printerDisplayName), capability, null, mfpInfo, cancelable);
        dialogHelper.showDialog();
    }

    public void setSelectedIndex(final int index) {
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    //AuthCallback

    @Override
    public boolean onValidate(boolean isNfcLogin, DeviceSession loginSettings, CustomizedLoginInfo customizedLoginInfo) {
        // Returning true rejects the input after showing error 208. For an NFC login this happens
        // when the customized login has a null screen entry; otherwise it happens when no login
        // settings were given. An NFC login without customized info is accepted.
        if (isNfcLogin) {
            if (customizedLoginInfo != null) {
                for (final ScreenInfo screenInfo : customizedLoginInfo.screenInfo) {
                    if (screenInfo == null) {
                        new ErrorDialogHelper().showErrorDialogById(activity, R.string.error_dlg_message_208, null);
                        return true;
                    }
                }
                return false;
            }
        } else {
            if (loginSettings == null) {
                new ErrorDialogHelper().showErrorDialogById(activity, R.string.error_dlg_message_208, null);
                return true;
            }
       }
        return false;
    }

    /**
     * Stores the confirmed login and passes it to the waiting task, whose setter releases it. An
     * NFC login with customized info builds a new session and goes through setCustomizedLogin. An
     * NFC login with plain settings, like the non-NFC path, stores loginSettings and passes them
     * on with setLoginSettings. An NFC confirm carrying neither passes nothing, so the task keeps
     * waiting. In debug mode the settings are also saved to the auth store.
     */
    @Override
    public void onConfirm(boolean isNfcLogin, DeviceSession loginSettings, CustomizedLoginInfo customizedLoginInfo, String displayName) {
        if (isNfcLogin) {
            if (customizedLoginInfo != null) {
                settings = new DeviceSession();
                // 3 matches the choice value that setCustomizedLogin gives the task.
                settings.setRetryCount(3);
                mfpInfo.customizedLogin = customizedLoginInfo;

                connectionInfo.printerDisplayName = displayName;
                task.setCustomizedLogin(customizedLoginInfo);

                settings.setLoginInfo(customizedLoginInfo);
                if (MfpUtils.isDebugMode()) {
                    applyLoginSettings(settings, mfpInfo);
                }
            } else if (loginSettings != null) {
                if (progressDialog != null) {
                    progressDialog.setTitle(R.string.auth_progress_dlg_title);
                    progressDialog.setMessage(activity.getString(R.string.auth_progress_dlg_message));
                }
                settings = loginSettings;
                connectionInfo.printerDisplayName = displayName;
                task.setLoginSettings(loginSettings);
                if (MfpUtils.isDebugMode()) {
                    applyLoginSettings(settings, mfpInfo);
                }
            }
        } else {
            if (loginSettings != null) {
                // Only values from getPassword, getPath and getDeviceName are masked; the others
                // are logged as they are.
                Logger.logDebug(LOG_TAG, "*****************");
                String userId = loginSettings.getUserName() != null ? loginSettings.getUserName() : "userId is null";
                Logger.logDebug(LOG_TAG, "user id = " + userId);
                String userPass = loginSettings.getPassword() != null ? "********" : "userPass is null";
                Logger.logDebug(LOG_TAG, "user pass = " + userPass);
                String groupId = loginSettings.getHost() != null ? loginSettings.getHost() : "groupId is null";
                Logger.logDebug(LOG_TAG, "group Id = " + groupId);
                String groupPass = loginSettings.getPath() != null ? "********" : "groupPass is null";
                Logger.logDebug(LOG_TAG, "group pass = " + groupPass);
                String extServerName = loginSettings.getAccessToken() != null ? loginSettings.getAccessToken() : "extServerName is null";
                Logger.logDebug(LOG_TAG, "ext server name = " + extServerName);
                int extServerNo = loginSettings.getJobId();
                Logger.logDebug(LOG_TAG, "ext server No = " + extServerNo);
                int extServerFlag = loginSettings.getTimeoutSeconds();
                Logger.logDebug(LOG_TAG, "ext server Flg = " + extServerFlag);
                String encWord = loginSettings.getDeviceName() != null ? "********" : " encword is null";
                Logger.logDebug(LOG_TAG, "enc word = " + encWord);
                Logger.logDebug(LOG_TAG, "*****************");
            }
            if (progressDialog != null) {
                progressDialog.setTitle(R.string.auth_progress_dlg_title);
                progressDialog.setMessage(activity.getString(R.string.auth_progress_dlg_message));
            }
            // Stored before task.setLoginSettings releases the task, so the settings are in place
            // when onConnectFinished later reads them.
            settings = loginSettings;
            if (MfpUtils.isDebugMode()) {
                applyLoginSettings(settings, mfpInfo);
            }
            connectionInfo.printerDisplayName = displayName;
            task.setLoginSettings(loginSettings);
        }
    }

    /**
     * The dialog was closed without confirming. This reports -6 to the activity at once, marks the
     * run cancelled so the task's later onCancelled report is ignored, and cancels the task, which
     * ends its wait loop through isCancelled.
     */
    @Override
    public void onDismiss() {
        activity.onRegistResult(null, null, null, null, -6);
        cancelled = true;
        task.cancel(true);
    }

    /**
     * Updates the stored auth record when load returns one, and inserts a new record otherwise.
     */
    private void applyLoginSettings(final DeviceSession settings, final MfpInfo mfpInfo) {
        if (authStore.load() != null) {
            authStore.update(settings, mfpInfo);
        } else {
            authStore.insert(settings, mfpInfo);
        }
    }

}
