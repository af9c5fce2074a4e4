/*
 * Runs one authentication attempt against an MFP and reports the outcome to an AuthResultListener.
 * start creates the progress dialog and the AuthCallback, then launches an MfpConnectTask with the
 * auth arguments and a DefaultAuthStore. The inner AuthCallback writes the controller's mfpInfo,
 * capability, selectedMfp and credentials fields. onAuthReady records them and opens either a
 * caution dialog or the auth dialog, onConfirmed hands the chosen session or customized login back
 * to the task, and onAuthResult fills any fields still null, sets the auth type on success and
 * calls the listener. start must run before cancel or errorMessageId, because both use the task
 * and callback it creates.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.easyconnect.EasyConnectBase;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.nfcutil.NfcAuthUtil;
import eu.sellalin.ineoprint.ui.selectmfp.DeviceSession;
import eu.sellalin.ineoprint.ui.selectmfp.AuthDialogHelper.PrinterNames;
import eu.sellalin.ineoprint.ui.selectmfp.MfpSelectPresenter;
import eu.sellalin.ineoprint.ui.selectmfp.MfpUtils;

import java.util.Iterator;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.common.CustomizedLoginInfo;
import jp.co.dalvolor.sdk.common.ScreenInfo;

public class MfpAuthController {

    private Activity activity;
    private MfpInfo mfpInfo;

    protected jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability;
    protected DeviceSession selectedMfp;

    private ECAuthMfpFragment.AuthParam authArgs;
    private AuthResultListener listener;
    private AuthCallback authCallback;
    private ProgressDialog progressDialog;
    private MfpConnectTask authTask;
    /**
     * The display name is overwritten with encWord by onConfirmed and setEncWord, and onAuthResult
     * copies it into authArgs.mfpId.
     */
    protected PrinterNames credentials = new PrinterNames();
    private EasyConnectBase ownerFragment;
    private DefaultAuthStore store;

    public MfpAuthController(Activity activity, ECAuthMfpFragment.AuthParam authArgs, AuthResultListener listener, EasyConnectBase ownerFragment) {
        this.activity = null;
        this.mfpInfo = null;
        this.listener = null;
        this.authArgs = null;
        this.authCallback = null;
        this.progressDialog = null;
        this.authTask = null;
        this.ownerFragment = null;
        this.store = null;

        this.activity = activity;
        this.authArgs = authArgs;
        this.listener = listener;
        this.ownerFragment = ownerFragment;
        // openAuthDialog reads this store and saveAuthSetting writes to it.
        this.store = new DefaultAuthStore(this.activity);
    }

    public void start() {
        // Each call creates a new dialog and a new callback whose cancelled flag starts false, so
        // a start after onCancelled reports results again.
        progressDialog = new ProgressDialog(activity);
        authCallback = new AuthCallback(activity, progressDialog);
        startTask(authArgs);
    }

    private void startTask(ECAuthMfpFragment.AuthParam authParam) {
        authTask = new MfpConnectTask(activity, authCallback, authParam, store);
        // The task receives its parameters through the constructor above, and activate is passed
        // an empty String array.
        authTask.activate(new String[0]);
    }

    public void cancel() {
        authTask.cancel(true);
    }

    private void notifyResult(String str, DeviceSession deviceSession, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, MfpInfo mfpInfo, int i) {
        listener.onResult(str, deviceSession, capability, mfpInfo, i);
    }

    /**
     * i is a string resource id, such as R.string.error_dlg_message_208 sent from onValidated.
     */
    private void notifyCode(int i) {
        listener.onError(i);
    }

    public class AuthCallback implements AuthDialogController.ResultListener {
        protected MfpConnectTask task;
        protected int errorCode;

        /**
         * The log tag is taken from MfpSelectPresenter, so these debug lines appear under that
         * class name.
         */
        private final String tag = MfpSelectPresenter.class.getSimpleName();
        protected boolean finished;
        /**
         * Set by onCancelled, and once it is true onAuthResult no longer notifies the listener.
         */
        protected boolean cancelled;
        protected boolean forceInput;
        protected Context context;

        public AuthCallback(Activity context, ProgressDialog progressDialog) {
            this.finished = true;
            this.cancelled = false;
            this.forceInput = false;
            this.context = context;
            // Writes the outer progressDialog field, which start has just set to the same dialog.
            MfpAuthController.this.progressDialog = progressDialog;
        }

        public void onStart() {
        }

        /**
         * Values the controller already holds take priority: mfpInfo, capability and selectedMfp
         * are each taken from the arguments only while still null. For example, after onAuthReady
         * the capability stays the one recorded there.
         */
        public void onAuthResult(int resultCode, MfpInfo info, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a cap, DeviceSession session, boolean tagFlag, String encWord) {
            if (mfpInfo == null) {
                mfpInfo = info;
            }
            if (capability == null) {
                capability = cap;
            }
            if (selectedMfp == null) {
                selectedMfp = session;
            }
            finished = false;
            if (!cancelled) {
            // Only result code 0 runs applyAuthType and stores the NFC tag info. Any other code
            // still reaches the listener together with the state currently held.
            if (resultCode == 0) {
                applyAuthType();
                NfcAuthUtil.setActiveTagAuthInfo2(selectedMfp, tagFlag, context, mfpInfo, encWord);
            }
                // mfpId receives the current display name, which after onConfirmed is the encWord
                // passed there rather than the name from onAuthReady.
                authArgs.mfpId = credentials.getPrinterDisplayName();
            notifyResult(authArgs.mfpId, selectedMfp, capability, mfpInfo, resultCode);
            }
        }

        /**
         * Needs mfpInfo to be non-null, and needs capability to be non-null unless the user name
         * is "public".
         */
        protected void applyAuthType() {
            String accessToken = null;
            if (selectedMfp != null) {
                accessToken = MfpAuthController.this.selectedMfp.getAccessToken();
            }
            // Example: access token "" gives extServer 0 and extServerName "", while token "srv"
            // gives extServer 1 and extServerName "srv". With no selectedMfp the token is null and
            // extServer is 0.
            if (accessToken == null || TextUtils.isEmpty(accessToken)) {
                mfpInfo.extServer = 0;
            } else {
                mfpInfo.extServer = 1;
            }
            mfpInfo.extServerName = accessToken;
            String loginName = null;
            if (selectedMfp != null) {
                loginName = selectedMfp.getUserName();
            }
            // The user name "public" sets authType 0 and skips both the capability and the
            // customized login.
            if (loginName != null && loginName.equals("public")) {
                mfpInfo.authType = 0;
            } else {
                // A value of -1000 in either capability field is replaced by 0 before getAuthType
                // reads them.
                if (capability.a == -1000) {
                    capability.a = 0;
                }
                if (capability.b == -1000) {
                    capability.b = 0;
                }
                mfpInfo.authType = mfpInfo.getAuthType(capability);
                if (selectedMfp != null) {
                    // Copied only when a session exists, and otherwise mfpInfo keeps its earlier
                    // customizedLogin. Any non-null customized login overrides getAuthType with
                    // authType 6.
                    mfpInfo.customizedLogin = selectedMfp.getLoginInfo();
                }
                if (mfpInfo.customizedLogin != null) {
                    mfpInfo.authType = 6;
                }
            }
        }

        /**
         * Records the task and device state for later callbacks. When registrationFlags is 2 the
         * caution dialog is shown first, and both its OK button and cancelling it lead to
         * openAuthDialog.
         */
        public void onAuthReady(jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, MfpInfo mfpInfo, String modelName, String mfpName, boolean forceInput, MfpConnectTask task) {
            this.task = task;
            MfpAuthController.this.capability = capability;
            MfpAuthController.this.mfpInfo = mfpInfo;
            credentials.setPrinterModelName(modelName);
            credentials.setPrinterDisplayName(mfpName);
            this.forceInput = forceInput;
            if (authArgs.registrationFlags == 2) {
                showCautionDialog();
            } else {
                openAuthDialog();
            }
        }

        /**
         * Records the same state as onAuthReady but opens no dialog.
         */
        public void storeAuthData(jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, MfpInfo mfpInfo, String modelName, String mfpName, boolean forceInput, MfpConnectTask task) {
            this.task = task;
            MfpAuthController.this.capability = capability;
            MfpAuthController.this.mfpInfo = mfpInfo;
            credentials.setPrinterModelName(modelName);
            credentials.setPrinterDisplayName(mfpName);
            this.forceInput = forceInput;
        }

        final void openAuthDialog() {
            AuthDialogController controller = new AuthDialogController(context, this);
            // Starts from saved row _id 1, or from null, then puts authArgs.wifiName in the host
            // and authArgs.mfpName in the path.
            DeviceSession store = this.applyAuthArgs(MfpAuthController.this.store.load());
            // The dialog gets its own PrinterNames built from the current model and display names.
            controller.createView(new PrinterNames(credentials.getPrinterModelName(), credentials.getPrinterDisplayName()), capability, store, mfpInfo, forceInput);
            controller.show();
        }

        private void showCautionDialog() {
            MfpUtils.showOkDialog(context, context.getString(R.string.common_caution_dialog_title),
                    context.getString(R.string.nfctouch_authinfo_input_dialog_message), new RetryClickListener(this), null)
                    .setOnCancelListener(new RetryCancelListener(this));
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        /**
         * When succeeded and info is set, scans info.screenInfo: the first non-null screen reports
         * error 208 and returns true, while an empty or all-null list returns false. A failure
         * with no session also reports 208 and returns true, and every other case returns false.
         */
        @Override
        public boolean onValidated(boolean succeeded, DeviceSession session, CustomizedLoginInfo info) {
            if (succeeded) {
                if (info != null) {
                    Iterator<ScreenInfo> screenIterator = info.screenInfo.iterator();
                    ScreenInfo screen;
                    do {
                        if (!screenIterator.hasNext()) return false;
                        screen = screenIterator.next();
                    } while (screen == null);

                    notifyCode(R.string.error_dlg_message_208);
                    return true;
                }
            } else if (session == null) {
                notifyCode(R.string.error_dlg_message_208);
                return true;
            }
            return false;
        }

        /**
         * On success with a customized login, builds a new session with retry count 3 and gives
         * the login to the task. On success with a session, continues the task with that session,
         * and on success with neither, only shows progress. On failure, logs the session with its
         * secret fields masked and still continues the task with that session, which may be null.
         */
        @Override
        public void onConfirmed(boolean succeeded, DeviceSession session, CustomizedLoginInfo info, String encWord) {
            if (succeeded) {
                if (info != null) {
                    selectedMfp = new DeviceSession();
                    selectedMfp.setRetryCount(3);
                    // mfpInfo must not be null at this point.
                    mfpInfo.customizedLogin = info;
                    credentials.setPrinterDisplayName(encWord);
                    task.setCustomizedLogin(info);
                    selectedMfp.setLoginInfo(info);
                    // The setting is written to DefaultAuthStore only in debug mode.
                    if (MfpUtils.isDebugMode()) {
                        saveAuthSetting(selectedMfp, mfpInfo);
                    }
                } else if (session != null) {
                    selectedMfp = session;
                    credentials.setPrinterDisplayName(encWord);
                    task.continueBackground(session);

                    if (MfpUtils.isDebugMode()) {
                        saveAuthSetting(selectedMfp, mfpInfo);
                    }
                }
                ownerFragment.showAuthProgress();
            } else {
                if (session != null) {
                    Logger.logDebug(tag, "*****************");
                    String userId = "userId is null";
                    if (session.getUserName() != null) {
                        userId = session.getUserName();
                    }
                    Logger.logDebug(tag, "user id = " + userId);
                    String userPass = "userPass is null";
                    if (session.getPassword() != null) {
                        // Only whether the password is present gets logged, with asterisks in
                        // place of the value, and the group password and encryption word below are
                        // handled the same way.
                        userPass = "********";
                    }
                    Logger.logDebug(tag, "user pass = " + userPass);
                    String serverId = "groupId is null";
                    if (session.getHost() != null) {
                        serverId = session.getHost();
                    }
                    Logger.logDebug(tag, "group Id = " + serverId);
                    String serverPass = "groupPass is null";
                    if (session.getPath() != null) {
                        serverPass = "********";
                    }
                    Logger.logDebug(tag, "group pass = " + serverPass);
                    String extServerName = "extServerName is null";
                    if (session.getAccessToken() != null) {
                        extServerName = session.getAccessToken();
                    }
                    Logger.logDebug(tag, "ext server name = " + extServerName);
                    int extServerNo = session.getJobId();
                    Logger.logDebug(tag, "ext server No = " + extServerNo);
                    int extServerFlag = session.getTimeoutSeconds();
                    Logger.logDebug(tag, "ext server Flg = " + extServerFlag);
                    String encword = " encword is null";
                    if (session.getDeviceName() != null) {
                        encword = "********";
                    }
                    Logger.logDebug(tag, "enc word = " + encword);
                    Logger.logDebug(tag, "*****************");
                }
                ownerFragment.showAuthProgress();
                // session may be null here, in which case saveAuthSetting writes nothing.
                selectedMfp = session;
                if (MfpUtils.isDebugMode()) {
                    saveAuthSetting(selectedMfp, mfpInfo);
                }
                credentials.setPrinterDisplayName(encWord);
                task.continueBackground(session);
            }
        }

        /**
         * First notifies the listener with code -6 and null data, then sets cancelled so that a
         * later onAuthResult stays silent, then cancels the task.
         */
        @Override
        public void onCancelled() {
            notifyResult(null, null, null, null, -6);
            cancelled = true;
            task.cancel(true);
        }

        public void setSelectedMfp(DeviceSession mfp) {
            selectedMfp = mfp;
        }

        /**
         * Creates a DeviceSession only when a non-empty argument needs one. For example, with no
         * saved row, wifiName "A" and an empty mfpName give a new session with host "A", while two
         * empty arguments leave null.
         */
        private DeviceSession applyAuthArgs(DeviceSession settings) {
            if (!TextUtils.isEmpty(authArgs.wifiName)) {
                if (settings == null) {
                    settings = new DeviceSession();
                }
                settings.setHost(authArgs.wifiName);
            }
            if (!TextUtils.isEmpty(authArgs.mfpName)) {
                if (settings == null) {
                    settings = new DeviceSession();
                }
                settings.setPath(authArgs.mfpName);
            }
            return settings;
        }

        public void setEncWord(String encWord) {
            credentials.setPrinterDisplayName(encWord);
        }

    }

    interface AuthResultListener {
        void onResult(String str, DeviceSession deviceSession, jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a capability, MfpInfo mfpInfo, int i);

        void onError(int i);
    }

    /**
     * Maps the callback's error code to a message string and falls back to error_dlg_message_202.
     * For example, 20006 gives error_dlg_message_203_2, and 0, the value before any setErrorCode,
     * gives 202.
     */
    public int errorMessageId() {
        int errorId = R.string.error_dlg_message_202;
        switch (this.authCallback.getErrorCode()) {
            case 10006:
                errorId = R.string.error_dlg_message_204;
                break;
            case 10010:
                errorId = R.string.error_dlg_message_205;
                break;
            case 20005:
                errorId = R.string.error_dlg_message_203;
                break;
            case 20006:
                errorId = R.string.error_dlg_message_203_2;
                break;
            case 20007:
                errorId = R.string.error_dlg_message_403;
                break;
        }
        return errorId;
    }

    public void setEncWord(String encWord) {
        credentials.setPrinterDisplayName(encWord);
    }

    public void setSelectedMfp(DeviceSession mfp) {
        selectedMfp = mfp;
    }

    public void setMfpInfo(MfpInfo mfp) {
        mfpInfo = mfp;
    }

    public DeviceSession getSelectedMfp() {
        return selectedMfp;
    }

    public MfpInfo getMfpInfo() {
        return mfpInfo;
    }

    /**
     * Calls update when row _id 1 exists and insert otherwise, and a null session writes nothing.
     * Each store call opens and closes the database on its own.
     */
    private void saveAuthSetting(DeviceSession session, MfpInfo mfp) {
        if (session != null) {
            if (store.load() != null) {
                store.update(session, mfp);
            } else {
                store.insert(session, mfp);
            }
        }
    }
}
