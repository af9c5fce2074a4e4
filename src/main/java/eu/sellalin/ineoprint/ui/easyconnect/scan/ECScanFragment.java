/*
 * Drives one scan for the easy-connect flow. startScan makes the given printer the selected MFP
 * and starts the base class's setting load. onSettingChanged then builds the scan parameter and
 * hands it to a ScanLoadController. Results return through onScanLoadResult, which maps each to a
 * message and a resultCode such as 0, 101, 104 or 401 to 404. notifyResult reports that result to
 * mFaxSetting or shows an error dialog, then restores the MFP that was selected before. A progress
 * dialog stays open from start to result, and setupListeners serves as the cancel path.
 */
package eu.sellalin.ineoprint.ui.easyconnect.scan;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.setting.AbsSettingValue;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter;
import eu.sellalin.ineoprint.ui.common.setting.favorite.PrintScanFavoriteDetailListData;
import eu.sellalin.ineoprint.ui.easyconnect.ECAbsPrintScanSetting;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;
import eu.sellalin.ineoprint.ui.scan.ScanActivity;
import eu.sellalin.ineoprint.ui.scan.ScanSettingAdapter;
import eu.sellalin.ineoprint.ui.selectmfp.MFPConnectionInfo;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.scan.MfpScanParam;

public class ECScanFragment extends ECAbsPrintScanSetting implements ScanLoadController.ScanResultListener,
        DeviceCapabilityTask.DeviceCapabilityListener {
    private static final String TAG = ECScanFragment.class.getSimpleName();

    /**
     * Device index reported through onDeviceType and passed unchanged to ScanParamBuilder.
     */
    private int selectedDeviceIndex;

    /**
     * Context for the DAO, the dialogs and the builder, set from mActivity. While it is null,
     * error dialogs, the confirm dialog and getSettingMenu all do nothing.
     */
    private Context context3 = null;

    private ProgressDialog progressDialog = null;
    private Dialog confirmDialog = null;

    /**
     * Once set, every later load result is shown as a confirm dialog instead of being reported as
     * success.
     */
    private boolean cancelRequested = false;

    /**
     * Built with this fragment as its result listener, so it exists before onCreate. Its broadcast
     * receiver is registered only when restoreState runs.
     */
    private ScanLoadController loadController = new ScanLoadController(this);

    /**
     * A parameter supplied through setScanArguments is used as is; executeScan builds one only
     * while this is null.
     */
    private MfpScanParam scanParam = null;
    private ScanParamBuilder scanTask = null;

    private PrinterInfo2 mfpConnection = null;
    /**
     * The MFP that was selected before startScan, which notifyResult puts back.
     */
    private PrinterInfo2 previousConnection = null;

    private ScanActivity.DeviceCapability deviceCapability = null;

    private ScanSettingAdapter settingAdapter = null;

    private RegisteredMfpDao mfpSelector = null;
    /**
     * Value handed to mFaxSetting. errorMessageFor sets it when an error is shown, and result 4
     * later reports that same value after the dialog is dismissed.
     */
    private int resultCode = 0;

    public static ECScanFragment newInstance() {
        return new ECScanFragment();
    }

    /**
     * Must be called before onCreate, because without a printer onCreate reports failure at once.
     */
    public void setScanArguments(MfpScanParam param, PrinterInfo2 printerInfo) {
        context3 = mActivity;
        scanParam = param;
        this.mfpConnection = printerInfo;
    }

    @Override
    public String getScreenTitle() {
        return "ECScanFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scanning needs both an activity and a printer. Otherwise mFaxSetting receives resultCode
        // 401 with a null history and a null parameter.
        if (mActivity != null && mfpConnection != null) {
            context3 = mActivity;
            // restoreState registers the load receiver and stores the activity. startLoading
            // returns false until this has run, so it must come first.
            loadController.restoreState(getActivity(), savedInstanceState);
            startScan();
        } else {

            if (mFaxSetting != null) {
                resultCode = 401;
                mFaxSetting.onScanParam(null, null, resultCode, 1);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadController.onResumeLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Does nothing when restoreState never ran, because the controller then holds no activity.
        loadController.unregisterLoadReceiver();
    }

    @Override
    protected void setupListeners() {
        // Replaces any open progress dialog with a cancel-in-progress dialog. Cancelling is
        // requested only when the base class has a bgManager.
        dismissProgress();
        progressDialog = (ProgressDialog) createDialog(1, R.string.encrypt_cancel_dialog_title, R.string.encrypt_cancel_dialog_message);
        progressDialog.show();

        if (bgManager != null) {
            // Set before cancelLoading, so any result arriving afterwards takes the cancelled
            // branch of onScanLoadResult.
            cancelRequested = true;
            loadController.cancelLoading(bgManager);
        }

    }

    public void startScan() {
        // An existing progress dialog is kept so that a second one is not stacked on top.
        if (progressDialog == null) {
            progressDialog = (ProgressDialog) createDialog(0, R.string.scan_scanning_dialog_title, R.string.scan_pull_scanning_dialog_message);
            progressDialog.show();
        }

        mfpSelector = new RegisteredMfpDao(context3);
        // Saves the previous selection for notifyResult to restore, and forces copies to 1 before
        // this printer becomes the selected MFP.
        if (mfpSelector != null) {
            previousConnection = mfpSelector.getSelected();
            mfpConnection.setCopies(1);
            mfpSelector.setSelected(mfpConnection);
        }

        // The printer's index becomes settingType, which initViews uses when applying favorites.
        settingType = mfpConnection.getIndex();
        startSettingLoad();
    }

    private void executeScan() {
        // Without a network, result 3 shows the network error dialog and sets resultCode to 101.
        if (!EasyConnectUtil.isNetworkAvailable(context3)) {
            notifyResult(3);
            return;
        }

        // Reads back the MFP that startScan has just selected.
        MfpInfo mfpInfo = new RegisteredMfpDao(context3).getSelectedMfpInfo();

        // deviceCapability must already have been set through onDeviceCapability, because its
        // mCapability is read here.
        scanTask = new ScanParamBuilder(context3, mfpInfo, settingAdapter,
                deviceCapability.mCapability, selectedDeviceIndex);

        // A parameter passed in, or one built on an earlier call, is reused, so
        // createScanParam(false) runs only when none exists.
        if (scanParam == null) {
            scanParam = scanTask.createScanParam(false);
        }
        if (isBumonSettingSet()) {
            updateBumonAccount(scanParam);
        }

        // Loading is asynchronous, and its outcome arrives later through onScanLoadResult.
        loadController.startLoading(scanParam, bgManager);
        if (mDeviceInfo != null) {
            MFPConnectionInfo connInfo = mDeviceInfo.getConnectionInfo();
            if (connInfo != null) {
                AppAnalyticsManager.getInstance().sendScanSettings2(scanParam, connInfo.getReadDataType());
            }
        }
    }

    /**
     * Closes both dialogs, then acts on the result. A result of 0 passes the load history and
     * parameter to mFaxSetting as success. Results 2, 3 and 5 show an error dialog with resultCode
     * 402, 101 or 104. A result of 4 reports failure with whatever resultCode is current. Any
     * other value shows the network error dialog and leaves resultCode unchanged.
     */
    protected void notifyResult(int result) {
        dismissProgress();
        dismissConfirmDialog();
        if (result == 0) {
            if (mFaxSetting != null) {
                resultCode = 0;
                mFaxSetting.onScanParam(loadController.getLoadHistory(), scanParam, resultCode, 0);
            } else {
                Logger.logError(TAG, "mScanEventListener is null at notifyResult");
            }
        } else {

            if (2 == result) {
                resultCode = 402;
                onOptionSelected(R.string.common_canceled_message);
            } else if (3 == result) {
                resultCode = 101;
                onOptionSelected(R.string.print_scan_network_error_message);
            } else if (5 == result) {
                resultCode = 104;
                // 1 or 2 from the read data type when a pre-SSID is set, otherwise 0
                int accessType = 0;
                MFPConnectionInfo connInfo = (mDeviceInfo != null) ? mDeviceInfo.getConnectionInfo() : null;
                if (connInfo != null) {
                    String wdPreSsid = connInfo.getWdPreSsid();
                    if (!TextUtils.isEmpty(wdPreSsid)) {
                        int readDataType = connInfo.getReadDataType();
                        if (readDataType == 1 || readDataType == 2) {
                            accessType = readDataType;
                        }
                    }
                }
                // For example, a pre-SSID with readDataType 2 gives accessType 2, while no
                // pre-SSID or readDataType 3 leaves it at 0.
                onOptionSelected(ProhibitCombHelper.getNetworkErrorMessageId(getActivity(), scanParam.mfpInfo.ipAddr, 1, accessType));

            } else if (4 == result) {
                if (mFaxSetting != null) {
                    mFaxSetting.onScanParam(null, null, resultCode, 1);
                } else {
                    Logger.logError(TAG, "mScanEventListener is null at notifyResult");
                }
            } else {
                onOptionSelected(R.string.print_scan_network_error_message);
            }
        }

        // Runs for every result, including the error-dialog paths, so the previous selection is
        // back in place while the dialog is still showing.
        if (mfpSelector != null && previousConnection != null) {
            mfpSelector.setSelected(previousConnection);
        }
    }

    @Override
    protected void updateUi() {
        // Reports failure while keeping the current resultCode; refreshView does the same but
        // forces 401 first.
        notifyResult(4);
    }

    @Override
    protected void refreshView() {
        resultCode = 401;
        notifyResult(4);
    }

    protected void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    protected void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    protected void onOptionSelected(int stringId) {
        // The helper is kept in mBgManager. ScanDialogClickListener clears it when the dialog is
        // clicked and then calls notifyResult(4).
        if (context3 != null) {
            mBgManager = new ErrorDialogHelper();
            mBgManager.showErrorDialogById(context3, stringId, new ScanDialogClickListener(this));
        }
    }

    private void showScanConfDialog(int messageId) {
        if (context3 != null) {
            // resultCodes 403 and 404, which come from error codes -1005 and -1006, use dialog
            // type 3. All other codes use type 2.
            if ((resultCode == 404) || (resultCode == 403)) {
                confirmDialog = createDialog(3, R.string.scan_scan_conf_dialog_title, messageId);
            } else {
                confirmDialog = createDialog(2, R.string.scan_scan_conf_dialog_title, messageId);
            }
            confirmDialog.show();
        }
    }

    @Override
    public void onScanLoadResult(int result, int errorCode) {
        int messageId;

        dismissProgress();
        dismissConfirmDialog();

        if (cancelRequested) {
            if (errorCode != 0) {
                messageId = errorMessageFor(errorCode);
            } else {
                messageId = R.string.common_canceled_message;
            }
            showScanConfDialog(messageId);
            return;
        }

        if (result == 0) {
            if (errorCode == 0) {
                notifyResult(0);
                return;
            }
            messageId = errorMessageFor(errorCode);
            showScanConfDialog(messageId);
        } else {
            if (result == 2) {
                notifyResult(5);
                return;
            }
            messageId = errorMessageFor(errorCode);
            showScanConfDialog(messageId);
        }

    }

    /**
     * Maps a load error code to a message and also sets resultCode: 403 for -1005, 404 for -1006,
     * 402 for 2, and 401 for everything else. Unlisted codes, including -6, fall through to
     * scan_error12_message.
     */
    private int errorMessageFor(int errorCode) {
        int messageId = R.string.scan_error1_message;
        resultCode = 401;
        switch (errorCode) {
            case -1004:
            case -3:
                messageId = R.string.scan_error1_message;
                resultCode = 401;
                break;
            case -1009:
                messageId = R.string.scan_error2_message;
                resultCode = 401;
                break;
            case -1001:
                messageId = R.string.scan_error3_message;
                resultCode = 401;
                break;
            case -1000:
                messageId = R.string.scan_error6_message;
                resultCode = 401;
                break;
            case -1003:
                messageId = R.string.scan_error5_message;
                resultCode = 401;
                break;
            case -1002:
                messageId = R.string.scan_error10_message;
                resultCode = 401;
                break;
            case 2:
                messageId = R.string.scan_error11_message;
                resultCode = 402;
                break;
            case -1005:
                messageId = R.string.scan_error7_message;
                resultCode = 403;
                break;
            case -1006:
                messageId = R.string.scan_error8_message;
                resultCode = 404;
                break;
            case -1007:
                messageId = R.string.scan_error13_message;
                resultCode = 401;
                break;
            case -1010:
                messageId = R.string.scan_error14_message;
                resultCode = 401;
                break;
            case -6:
            default:
                messageId = R.string.scan_error12_message;
                resultCode = 401;
                break;
        }
        return messageId;
    }

    @Override
    protected AbsSettingValue getSettingMenu(int group) {
        AbsSettingValue settingMenu = null;
        // Returns null while there is no context. Otherwise it builds a DeviceCapabilityTask with
        // this fragment as its listener.
        if (context3 != null) {
            MfpInfo mfpInfo = new RegisteredMfpDao(context3).getSelectedMfpInfo();
            settingMenu = new DeviceCapabilityTask(context3, mfpInfo, group, this);
        }
        return settingMenu;
    }

    @Override
    public int onGetSetting(ArrayList<Object> settingList, Object settingMgr, int getType) {
        int executionState = super.onGetSetting(settingList, settingMgr, getType);

        super.onGetDeviceInfo(executionState, getType, 0, null, false);
        return executionState;
    }

    @Override
    protected void onSettingChanged() {
        // A settings change is what triggers the actual scan.
        executeScan();
    }

    @Override
    protected PrintScanSettingListAdapter getCurrentSetting() {
        // Builds and keeps a fresh adapter on each call. getSettingModel therefore returns the
        // latest one, and executeScan passes that one to ScanParamBuilder.
        settingAdapter = new ScanSettingAdapter(context3, null, null);
        return settingAdapter;
    }

    @Override
    protected PrintScanSettingListAdapter getSettingModel() {
        return settingAdapter;
    }

    @Override
    protected void initViews() {
        applyFavorite(context3, settingType, 1);
    }

    /**
     * The capability is always stored. Only the adapter update is skipped while there is no
     * adapter or no context.
     */
    void applyDeviceCapability(ScanActivity.DeviceCapability deviceCapability) {
        ScanSettingAdapter model = (ScanSettingAdapter) getSettingModel();
        if (model != null) {
            if (context3 != null) {
                model.setDeviceCapability(deviceCapability);
            }
        }
        this.deviceCapability = deviceCapability;
    }

    @Override
    public void onDeviceCapability(Object deviceCapability) {
        applyDeviceCapability((ScanActivity.DeviceCapability) deviceCapability);
    }

    @Override
    protected PrintScanFavoriteDetailListData getFavoriteData() {
        return null;
    }

    @Override
    public void onDeviceType(int deviceIndex) {
        selectedDeviceIndex = deviceIndex;
    }

    @Override
    public void refreshContent() {

    }

}
