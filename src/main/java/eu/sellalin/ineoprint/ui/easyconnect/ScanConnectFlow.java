package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.Context;

import eu.sellalin.ineoprint.ui.easyconnect.mfp.ECSearchMfpFragment;
import eu.sellalin.ineoprint.ui.easyconnect.scan.ECScanFragment;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.easyconnect.wifi.ECWiFiRestoreFragment;
import eu.sellalin.ineoprint.ui.easyconnect.wifi.ECWiFiSwitchFragment;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.selectmfp.MFPConnectionInfo;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfoBundle;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.scan.MfpScanParam;

/**
 * Scan variant of the connection flow. It is a state machine: position picks a FLOW_TABLE row,
 * itemNo picks the column, and each createFragment call advances one step.
 */
public class ScanConnectFlow extends EasyConnectBase {


    private String targetSsid = null;
    private MfpScanParam initialScanParam = null;
    private MfpScanParam currentScanParam = null;
    private ArrayList<String> addresses = null;

    private int errorCode = 0;
    private boolean scanMode = false;
    private int resultCount = 0;
    private boolean showProgress = false;
    private boolean wifiSupported = false;


    /**
     * flag becomes scanMode, which decides in showScanStep whether the registered-device check
     * runs before the scan screen. autoConnect is always off for this flow.
     */
    public ScanConnectFlow(MFPConnectionInfo params, MfpScanParam param, boolean flag, Context context) {
        super(params, param, context);

        initialScanParam = param;
        autoConnect = false;
        scanMode = flag;
    }


    @Override
    public ECBaseFragment createFragment() {
        int nextPosition;

        fragment = null;

        // Positions 10 and above are terminal, so null is returned and the caller stops.
        // FLOW_TABLE has rows 0 to 9, and itemNo must stay within 0 to 2.
        if (position >= 10)
            return fragment;

        // For example, at position 1 with itemNo 1 the next step is FLOW_TABLE[1][1] = 2.
        nextPosition = FLOW_TABLE[position][itemNo];

        switch (nextPosition) {
            case 1: {
                if (EasyConnectUtil.isNetworkAvailable(getContext()) == true) {
                    if (!isIpEmpty()) {
                        position = nextPosition;
                        fragment = createSearchFragment(0);

                        showSearchDialog();
                    } else {
                        // With no IP, column 1 of the new row is resolved in the same call by
                        // re-entering createFragment. For example, row 1 column 1 gives step 2.
                        itemNo = 1;
                        position = nextPosition;

                        fragment = createFragment();
                    }
                } else {
                    // With no network, the flow jumps straight to row 3 and shows the Wi-Fi switch
                    // screen.
                    position = 3;
                    fragment = createWiFiSwitchFragment();
                }
            }
            break;

            case 2: {
                if (hasWirelessData() == true) {
                    if (!isWdIpEmpty()) {
                        fragment = createSearchFragment(1);
                        position = nextPosition;

                        showSearchDialog();
                    } else {
                        if (isAdapterUnconnected() == true) {
                            position = 3;
                            fragment = createWiFiSwitchFragment();
                        } else {
                            result = 1;
                            showCancelMessage();

                            dismissProgress();
                        }
                    }
                } else {
                    result = 1;
                    showCancelMessage();

                    dismissProgress();
                }
            }
            break;

            case 3: {
                // Already on the matching SSID means switching cannot help, so the flow ends as a
                // failure.
                if (isCurrentSsidMatch() == true) {
                    result = 1;
                    showCancelMessage();
                } else {
                    fragment = createWiFiSwitchFragment();
                    position = nextPosition;
                }

                dismissProgress();
            }
            break;

            case 4: {

                dismissProgress();

                if (!isIpEmpty()) {
                    position = nextPosition;
                    fragment = createSearchFragment(0);

                    showSearchDialog();
                } else {
                    itemNo = 1;
                    position = nextPosition;

                    fragment = createFragment();
                }
            }
            break;

            case 5: {
                if (hasWirelessData() == true) {
                    if (!isWdIpEmpty()) {
                        fragment = createSearchFragment(1);
                        position = nextPosition;

                        showSearchDialog();
                    } else {
                        result = 1;
                        showCancelMessage();

                        dismissProgress();
                    }
                } else {
                    result = 1;
                    showCancelMessage();

                    dismissProgress();
                }
            }
            break;

            case 6: {
                // resultCount is kept for showScanStep, where zero or less counts as no registered
                // device.
                resultCount = EasyConnectUtil.getRegisteredMfpCount(getContext());
                PrinterInfoBundle mfp = EasyConnectUtil.getSelectedMfp();
                // The selected device set by onMfpChanged is dereferenced here. A saveType of -1
                // fails, 0 goes directly to scan step 8, and any other value opens the auth screen
                // with that type.
                int saveType = EasyConnectUtil.getSaveType(mfp.ipAddress, mfp.macAddress, getContext());

                if (saveType == -1) {
                    result = 1;
                    showCancelMessage();

                    dismissProgress();
                } else if (saveType == 0) {
                    showScanStep(8);
                    dismissProgress();
                } else {
                    fragment = createAuthFragment(1, saveType);
                    position = nextPosition;

                    dismissProgress();
                    showSettingsProgress();
                }
            }
            break;

            case 7:
                fragment = createDefaultAuthFragment(0);
                position = nextPosition;
                break;
            case 8:
                showScanStep(nextPosition);
                dismissProgress();
                break;
            case 9:
                showCancelMessage();
                dismissProgress();
                break;

            case 10:
                dismissProgress();
                break;
        }

        return fragment;
    }


    /**
     * wifiSupported is recorded before switching so that onProgress can later decide showProgress
     * for step 0.
     */
    @Override
    protected ECWiFiSwitchFragment createWiFiSwitchFragment() {
        wifiSupported = AppUtility.isActiveNetworkConnected(getContext());
        return super.createWiFiSwitchFragment();
    }

    /**
     * Action type 2 always ends with error 801 and failure. Otherwise, non-scan mode shows the
     * scan screen. Scan mode also requires targetSsid to be registered and resultCount above zero,
     * or it ends with error 405.
     */
    private void showScanStep(int step) {
        MFPConnectionInfo params = getConnectionInfo();

        if (params != null && params.getActionType() == 2) {
            errorCode = 801;
            result = 1;

            PrinterInfo2 mfp = EasyConnectUtil.findRegisteredMfp(targetSsid, getContext());
            EasyConnectUtil.setSelectMfpInfo(mfp, getContext());
            showCancelMessage();
        } else {
            if (scanMode == false) {
                fragment = cancelFragment();
                position = step;
            } else {
                if (EasyConnectUtil.isRegisteredMfp(targetSsid, getContext()) == false || resultCount <= 0) {
                    PrinterInfo2 mfp = EasyConnectUtil.findRegisteredMfp(targetSsid, getContext());

                    errorCode = 405;
                    result = 1;
                    EasyConnectUtil.setSelectMfpInfo(mfp, getContext());
                    showCancelMessage();
                } else {
                    fragment = cancelFragment();
                    position = step;
                }
            }
        }
    }

    /**
     * In AP mode the restore screen is shown at row 9. Otherwise the flow jumps to terminal
     * position 10 with no fragment.
     */
    private void showCancelMessage() {
        if (isApMode() == true) {
            fragment = createRestoreFragment();
            position = 9;
        } else
            position = 10;
    }


    @Override
    protected ECSearchMfpFragment.SearchParam createSearchParam(String ssid, String password, int searchTarget, String wifiKey) {

        ECSearchMfpFragment.SearchParam param = new ECSearchMfpFragment.SearchParam();

        param.ssid = ssid;
        param.title = wifiKey;
        param.autoStart = this.isLaunchModeOne();
        param.keyword = password;
        param.searchEnabled = canProceed(searchTarget);

        return param;
    }


    /**
     * Builds an ECScanFragment from the initial scan parameters and the registered device found
     * for targetSsid.
     */
    private ECScanFragment cancelFragment() {
        ECScanFragment fragment = null;
        fragment = ECScanFragment.newInstance();

        PrinterInfo2 mfp = EasyConnectUtil.findRegisteredMfp(targetSsid, getContext());

        if (fragment != null)
            fragment.setScanArguments(initialScanParam, mfp);

        return fragment;
    }

    private ECWiFiRestoreFragment createRestoreFragment() {
        ECWiFiRestoreFragment fragment = null;

        fragment = ECWiFiRestoreFragment.newInstance();

        if (fragment != null)
            fragment.setRestoreOptions(connected, ready, wifiNo);

        return fragment;
    }


    /**
     * Only result values 0, 1 and 2 produce a ScanState; any other value returns null.
     */
    @Override
    OperationResult createConnector() {
        OperationResult param = null;
        int result = 99;

        switch (this.result) {
            case 0:
                result = 0;
                break;
            case 1:
                result = 1;
                break;
            case 2:
                result = 2;
                break;
            default:
                return null;
        }

        param = new ScanState(result, addresses, currentScanParam, errorCode, showProgress);
        return param;
    }

    /**
     * Rows are the current position and columns are itemNo 0 to 2. Values are the next step: 9
     * cancels or restores and 10 ends. Row 9 leads only to 10.
     */
    private static final int FLOW_TABLE[][] = {{1, 10, 10},// 0

            {6, 2, 10},// 1
            {6, 3, 10},// 2
            {4, 10, 10},// 3
            {6, 5, 9},// 4
            {6, 9, 9},// 5
            {8, 7, 9},// 6
            {8, 9, 9},// 7

            {9, 9, 9},  //8
            {10, 10, 10},};


    @Override
    public void onMfpChanged(int number, PrinterInfoBundle info) {
        itemNo = number;

        EasyConnectUtil.setSelectedMfp(info);
        enableSet = false;

        // Only selection 0 with non-null info goes on. The selected device is still stored above,
        // even when null.
        if (number != 0 || info == null)
            return;

        // enableSet can become true only before row 3, and only when the current SSID matches.
        if (position < 3 && isCurrentSsidMatch() == true)
            enableSet = true;
        // targetSsid takes the device IP address, which keys the registered-device lookups in
        // showScanStep and cancelFragment.
        targetSsid = info.ipAddress;
    }


    @Override
    protected void onConnectionChanged(boolean connected, boolean ready, int wifiNo, int itemNo) {

        this.connected = connected;
        this.ready = ready;
        this.wifiNo = wifiNo;
        this.itemNo = itemNo;

        if (itemNo == 0 && this.ready == false && isCurrentSsidMatch() == true)
            enableSet = true;
        else
            enableSet = false;

    }


    @Override
    public void onProgress(int step) {
        itemNo = step;
        showProgress = false;

        // showProgress is true only when a network was active at switch time and the step is 0.
        if (wifiSupported == true && step == 0)
            showProgress = true;

    }

    @Override
    public void onStepChanged(int number) {
        itemNo = number;
    }

    /**
     * number doubles as itemNo and result, so createConnector reports it directly.
     */
    @Override
    public void onScanStart(ArrayList<String> list, MfpScanParam param, int error, int number) {
        itemNo = number;
        result = number;
        currentScanParam = param;
        addresses = list;
        errorCode = error;
    }


}
