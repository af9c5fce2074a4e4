/*
 * Runs the MFP authentication and registration step of the easy-connect flow and reports one
 * result code through mMenuData. onStart checks authParam and may ask the user to confirm before
 * startAuth creates a single MfpAuthController. The controller's result arrives in onAuthResult;
 * on success the session data is stored on the controller, then confirmRegistration leads to
 * registerMfp, registMfp and saveToDb. setAuthParams must be called before onStart. Errors go
 * through onOptionSelected, which either reports 1 directly or shows a dialog whose button reports
 * 1.
 */
package eu.sellalin.ineoprint.ui.easyconnect.mfp;

import android.widget.Toast;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.easyconnect.ECBaseFragment;
import eu.sellalin.ineoprint.ui.easyconnect.EasyConnectBase;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.selectmfp.DeviceSession;
import eu.sellalin.ineoprint.ui.selectmfp.MFPConnectionInfo;
import eu.sellalin.ineoprint.ui.selectmfp.MfpUtils;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfoBundle;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpInfo;

public class ECAuthMfpFragment extends ECBaseFragment implements MfpAuthController.AuthResultListener {

    private static final String TAG = ECAuthMfpFragment.class.getSimpleName();

    /**
     * Input for one authentication run. registrationMode 1 inserts a new registry entry and 2
     * updates the entry already stored for mfpInfo.ipAddress; any other value makes saveToDb fail
     * and isRegisteredCountExceeded report a full registry.
     */
    public static class AuthParam {
        public PrinterInfoBundle mfpInfo = null;

        public String mfpId = null;
        public String mfpAddress = null;
        public boolean checkSupported = false;
        public boolean confirmRequired = false;
        public boolean errorDialogEnabled = false;

        /**
         * Access-point details, copied into the stored device only when connectionType is "ap" and
         * connectionInfo reports ready or skip-auth; apSsid goes to the driver field and
         * apPassword to the uri field.
         */
        public String apSsid = null;
        public String apPassword = null;
        public int apChannel = 0;
        public String connectionType = null;
        public String wifiName = null;

        public String mfpName = null;
        public int registrationMode = 1;
        public int registrationFlags = 0;
        /**
         * Copied into the device's retries field on the "ap" path; registMfp sets the device
         * priority to 3 whatever this holds.
         */
        public int priority = 3;

        public String mfpDisplayName = null;
    }

    private AuthParam authParam = null;
    /**
     * Created once by startAuth and kept after cancel. After a successful result it also holds the
     * word, session and MfpInfo that registerMfp reads back.
     */
    private MfpAuthController authenticator = null;
    private EasyConnectBase connectionInfo = null;
    /**
     * Created lazily in onStart; the count and confirmation checks treat a null registry as full
     * and as needing confirmation.
     */
    private RegisteredMfpDao mfpRegistry = null;

    public static ECAuthMfpFragment newInstance() {
        ECAuthMfpFragment fragment = new ECAuthMfpFragment();
        return fragment;
    }

    /**
     * Must be called before onStart; without authParam, onStart reports result 1 at once through
     * onOptionSelected.
     */
    public void setAuthParams(AuthParam param, EasyConnectBase info) {
        authParam = param;
        connectionInfo = info;
    }

    @Override
    public String getScreenTitle() {
        return "ECAuthMfpFragment";
    }

    @Override
    public void onStart() {
        super.onStart();

        if (authParam == null) {
            Logger.logError(TAG, "mAuthParam is null at onStart");
            onOptionSelected(R.string.error_dlg_message_202);
        } else if (authParam.mfpInfo == null) {
            Logger.logError(TAG, "MibInfo is null at onStart");
            onOptionSelected(R.string.error_dlg_message_202);
        } else if (mActivity != null) {
            if (mfpRegistry == null) {
                mfpRegistry = new RegisteredMfpDao(mActivity);
            }

            // The dialog appears only when checkSupported is set and MfpUtils.isValidAddress
            // returns false for sysObjectId; yes calls startAuth, while no or the back key reports
            // 2.
            boolean requireConfirm = !isUnsupportedMfp() && authParam.checkSupported;
            if (requireConfirm) {
                MfpUtils.showYesNoDialog(mActivity,
                        getString(R.string.error_dlg_title_authentication),
                        getString(R.string.error_dlg_message_not_support),
                        new StartAuthListener(this),
                        new CancelAuthListener(this)).setOnKeyListener(new BackKeyListener(this));
            } else {
                startAuth();
            }
        } else {
            // With error dialogs enabled and no activity, onOptionSelected shows nothing and
            // reports nothing, so the flow gets no result from this branch.
            Logger.logError(TAG, "mActivity is null at onStart");
            onOptionSelected(R.string.error_dlg_message_202);
        }
    }

    // result: 0 = registered, 1 = canceled, 2 = failed
    final void notifyResult(int result) {
        // Without mMenuData the result is only logged and the flow receives nothing.
        if (mMenuData != null) {
            mMenuData.onStateChanged2(result);
        } else {
            Logger.logError(TAG, "mAuthEventListener is null at notifyResult");
        }
    }

    final void startAuth() {
        // Checks run in order: full registry (error 401), then no network, then an existing
        // controller. Once a controller exists, later calls do nothing.
        if (isRegisteredCountExceeded()) {
            onOptionSelected(R.string.error_dlg_message_401);
        } else if (!MfpUtils.isNetworkAvailable(mActivity)) {
            onOptionSelected(R.string.print_scan_wifi_disconnected_dialog_message);
        } else if (authenticator == null) {
            authenticator = new MfpAuthController(mActivity, authParam, this, connectionInfo);
            authenticator.start();
        }
    }

    private boolean isUnsupportedMfp() {
        boolean ret = false;
        if (authParam.mfpInfo != null) {
            ret = MfpUtils.isValidAddress(authParam.mfpInfo.sysObjectId);
        }
        return ret;
    }

    /**
     * Stamps the device with the current time and priority 3 before saving. A failed save shows
     * error 402; a null reg or mfp is only logged and returns false, so no result is reported in
     * that case.
     */
    public boolean registMfp(PrinterInfo2 reg, DeviceSession session, MfpInfo mfp) {
        boolean ret = false;
        if (reg != null && mfp != null) {
            reg.setTimestamp(System.currentTimeMillis());
            reg.setPriority(3);
            if (!saveToDb(reg, session, mfp)) {
                onOptionSelected(R.string.error_dlg_message_402);
            } else {
                logRegistration();
                // A device saved with copies 1 becomes the single selected and favorite device;
                // selectRegisteredMfp marks the stored entry with the same address.
                if (reg.getCopies() == 1) {
                    String address = reg.getAddress();
                    selectRegisteredMfp(address);
                    mfpRegistry.setSelected(reg);
                }
                ret = true;
            }
        } else {
            Logger.logError(TAG, "reg or mfp is null at registMfp");
        }

        return ret;
    }

    /**
     * Walks every stored device, setting copies 1 on the one whose address equals selectAddress
     * and 0 on the rest; only the matching entry is written back, through setFavorite. Stored
     * addresses must be non-null because equals is called on them.
     */
    private void selectRegisteredMfp(String selectAddress) {
        ArrayList<PrinterInfo2> list = mfpRegistry.getAll();
        int size = list.size();
        for (int i = 0; i < size; ++i) {
            PrinterInfo2 mfpDev = list.get(i);
            String devAddress = mfpDev.getAddress();
            if (devAddress.equals(selectAddress)) {
                mfpDev.setCopies(1);
                mfpRegistry.setFavorite(mfpDev);
            } else {
                mfpDev.setCopies(0);
            }
        }
    }

    @Override
    protected void onOptionSelected(int messageId) {
        // A null authParam or disabled error dialogs report 1 immediately; otherwise
        // ResetDialogListener reports 1 when the user presses the dialog's button. With no
        // activity nothing is reported.
        if (authParam == null) {
            notifyResult(1);
        } else if (!authParam.errorDialogEnabled) {
            notifyResult(1);
        } else if (mActivity != null) {
            mBgManager = new ErrorDialogHelper();
            mBgManager.showErrorDialogById(mActivity, messageId, new ResetDialogListener(this));
        }
    }

    public void cancelAuth() {
        stopAuth();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopAuth();
    }

    public void stopAuth() {
        if (authenticator != null) {
            authenticator.cancel();
        }
    }

    public void onAuthResult(String sendWord, DeviceSession session,
                             jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a authCapability,
                             MfpInfo info, int result) {
        // Result mapping: -3, -5 and -6 show a toast and report 2, but only when an activity
        // exists. -1 and -2 show error 209, and -4 uses the controller's own message id. 0
        // continues to registration, and any other value is only logged.
        if (result == -3) {
            if (mActivity != null) {
                Toast.makeText(mActivity, R.string.error_dlg_message_210, Toast.LENGTH_LONG).show();
                notifyResult(2);
            }
        } else if (result == -1 || result == -2) {
            onOptionSelected(R.string.error_dlg_message_209);
        } else if (result == -5) {
            if (mActivity != null) {
                Toast.makeText(mActivity, R.string.error_dlg_message_201, Toast.LENGTH_LONG).show();
                notifyResult(2);
            }
        } else if (result == -4) {
            onOptionSelected(authenticator.errorMessageId());
        } else if (result == -6) {
            if (mActivity != null) {
                Toast.makeText(mActivity, R.string.toast_stopped_registration, Toast.LENGTH_LONG).show();
                notifyResult(2);
            }
        } else if (result != 0) {
            Logger.logError(TAG, "Abnormality root at authMfpCore");
        } else {
            // Stored on the controller so that registerMfp, possibly called later from a dialog
            // listener, can read them back.
            authenticator.setEncWord(sendWord);
            authenticator.setSelectedMfp(session);
            authenticator.setMfpInfo(info);
            confirmRegistration();
        }
    }

    /**
     * Chooses the copies value. No dialog needed gives 1; a dialog needed but confirmRequired
     * false gives 0; otherwise yes gives 1 and no or back gives 0. Example: registrationMode 1
     * with an empty registry registers with copies 1 without asking.
     */
    private void confirmRegistration() {
        if (!isConfirmDialogNeeded()) {
            registerMfp(1);
        } else if (!authParam.confirmRequired) {
            registerMfp(0);
        } else {
            MfpUtils.showYesNoDialog(mActivity,
                    getString(R.string.confirm_dlg_title_regist),
                    getString(R.string.confirm_dlg_message_regist),
                    new RegisterConfirmListener(this),
                    new SkipRegisterListener(this)).setOnKeyListener(new SkipRegisterKeyListener(this));
        }
    }

    /**
     * Builds the stored device from authParam, saves it and reports 0 on success; copies 1 also
     * shows a toast naming its group. A failed save reports nothing here, because registMfp has
     * already handled it.
     */
    final void registerMfp(int mfpCopies) {
        PrinterInfo2 regDev = MfpUtils.toMfpDevice(authParam.mfpInfo);
        regDev.setMac(authParam.mfpId);
        regDev.setCopies(mfpCopies);
        regDev.setComment(authParam.mfpAddress);
        regDev.setTimeout(1);

        boolean apConnected = isApConnected();
        boolean directConnected = isDirectConnected();
        if (authParam.connectionType != null && authParam.connectionType.equals("ap")) {
            if (apConnected || directConnected) {
                regDev.setDriver(authParam.apSsid);
                regDev.setUri(authParam.apPassword);
                regDev.setRetries(authParam.priority);
                regDev.setDisplayName(authParam.mfpDisplayName);
            }
        }

        // A nonzero error on the found MFP stores the check-printer message as the device
        // description.
        if (authParam.mfpInfo.error != 0) {
            String check = getString(R.string.error_msg_check_printer);
            regDev.setDescription(check);
        }

        DeviceSession session = authenticator.getSelectedMfp();
        MfpInfo mfp = authenticator.getMfpInfo();
        if (registMfp(regDev, session, mfp)) {
            if (1 == mfpCopies) {
                String message = String.format(getString(R.string.toast_message_101), regDev.getGroup());
                Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
            }
            notifyResult(0);
        }
    }

    @Override
    public void onResult(String sendWord, DeviceSession session,
                         jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.a.b.a authCapability, MfpInfo info, int result) {
        onAuthResult(sendWord, session, authCapability, info, result);
    }

    @Override
    public void onError(int messageId) {
        onOptionSelected(messageId);
    }

    @Override
    public void refreshContent() {
        cancelAuth();
    }

    private boolean isApConnected() {
        // Both connection checks return false when setAuthParams was given no connectionInfo,
        // which keeps the access-point fields out of the stored device.
        return connectionInfo != null ?
                connectionInfo.isReady() : false;
    }

    public boolean isDirectConnected() {
        return connectionInfo != null ?
                connectionInfo.isSkipAuth() : false;
    }

    /**
     * Mode 1 inserts, treats a negative index as failure and keeps the returned index, narrowed to
     * int, on reg. Mode 2 reuses the index of the device already registered for mfpInfo.ipAddress
     * and updates it; if none is found the save fails.
     */
    private boolean saveToDb(PrinterInfo2 reg, DeviceSession session, MfpInfo mfp) {
        boolean ret = false;
        if (reg == null || session == null || mfp == null || authParam == null) {
            Logger.logError(TAG, "registDB param error");
        } else {
            switch (authParam.registrationMode) {
                case 1: {
                    long index = mfpRegistry.insert(reg, session, mfp);
                    if (0 <= index) {
                        ret = true;
                        reg.setIndex((int) index);
                    }
                }
                break;

                case 2: {
                    PrinterInfo2 regDevExist = EasyConnectUtil.findRegisteredMfp(authParam.mfpInfo.ipAddress, mActivity);
                    if (regDevExist != null) {
                        ret = true;
                        reg.setIndex(regDevExist.getIndex());
                        mfpRegistry.update(reg, session, mfp);
                    }
                }
                break;

                default:
                    Logger.logError(TAG, "registDB root default");
                    break;
            }
        }
        return ret;
    }

    /**
     * Mode 1 skips the dialog only for the first device, at count 0. Mode 2 skips it while at most
     * one device is stored: count 1 gives false, count 2 gives true. Null inputs or other modes
     * require the dialog.
     */
    private boolean isConfirmDialogNeeded() {
        boolean ret = true;
        if (mfpRegistry == null || authParam == null) {
            Logger.logError(TAG, "isShowConfirmDialog param error");
        } else {
            int registered = mfpRegistry.getCount();
            switch (authParam.registrationMode) {
                case 1: {
                    if (registered < 1) {
                        ret = false;
                    }
                }
                break;

                case 2: {
                    if (registered < 2) {
                        ret = false;
                    }
                }
                break;

                default:
                    Logger.logError(TAG, "isShowConfirmDialog root default");
                    break;
            }
        }
        return ret;
    }

    /**
     * Mode 1 allows 19 stored devices at most before this one, so a count of 20 blocks
     * registration with error 401. Mode 2 never blocks because it updates an existing entry. Null
     * inputs or other modes count as exceeded.
     */
    private boolean isRegisteredCountExceeded() {
        boolean ret = true;
        if (mfpRegistry == null || authParam == null) {
            Logger.logError(TAG, "isOverRegisteredCount param error");
        } else {
            switch (authParam.registrationMode) {
                case 1: {
                    int count = mfpRegistry.getCount();
                    if (count < 20) {
                        ret = false;
                    }
                }
                break;

                case 2: {
                    ret = false;
                }
                break;

                default:
                    Logger.logError(TAG, "isOverRegisteredCount root default");
                    break;
            }
        }
        return ret;
    }

    /**
     * Sends registration analytics only when the connection info's read data type is 1 or 2; other
     * types and missing info send nothing.
     */
    private void logRegistration() {
        if (connectionInfo != null) {
            final MFPConnectionInfo info = connectionInfo.getConnectionInfo();
            if (info != null) {
                switch (info.getReadDataType()) {
                    case 1:
                    case 2: {
                        AppAnalyticsManager.getInstance().sendMfpRegistData(connectionInfo.getConnectionInfo());
                    }
                    break;

                    default:
                        break;
                }
            }
        }
    }
}
