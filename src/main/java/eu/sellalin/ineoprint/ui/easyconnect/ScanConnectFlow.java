/*
 * Runs the scan-side connection wizard as a state machine over FLOW_TABLE, with mMode as the
 * current step row and mCount as the outcome column written by the callbacks. Each createFragment
 * call picks the next step and builds a search, Wi-Fi switch, auth, scan or restore screen, or
 * recurses when a step resolves without one. State flows in through onMfpChanged (device and
 * target), onConnectionChanged (Wi-Fi flags), onProgress and onScanStart (scan results and error
 * code). createConnector packs the final index, addresses, scan parameters, error code and
 * progress flag into a ScanState.
 */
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

public class ScanConnectFlow extends EasyConnectBase {


    /**
     * Holds the ipAddress of the device chosen in onMfpChanged and is used to look up the
     * registered device.
     */
    private String targetSsid = null;
    /**
     * initialScanParam comes from the constructor and seeds the scan screen, while
     * currentScanParam is replaced by onScanStart and returned in the result.
     */
    private MfpScanParam initialScanParam = null;
    private MfpScanParam currentScanParam = null;
    private ArrayList<String> addresses = null;

    /**
     * Either 801 or 405 as set by showScanStep, or else the value last reported through
     * onScanStart.
     */
    private int errorCode = 0;
    private boolean scanMode = false;
    /**
     * Count of registered devices. It is refreshed only at step 6 and checked before scanning in
     * scan mode.
     */
    private int resultCount = 0;
    /**
     * Set by onProgress; wifiSupported records whether a network was active when the Wi-Fi switch
     * screen was built.
     */
    private boolean showProgress = false;
    private boolean wifiSupported = false;


    /**
     * In scan mode (flag true), scanning also needs a registered target and at least one
     * registered device.
     */
    public ScanConnectFlow(MFPConnectionInfo params, MfpScanParam param, boolean flag, Context context) {
        super(params, param, context);

        initialScanParam = param;
        mIsManualSearch = false;
        scanMode = flag;
    }


    @Override
    public ECBaseFragment createFragment() {
        int nextPosition;

        mFragment = null;

        // Modes 10 and above are finished. This also keeps the lookup within FLOW_TABLE's rows 0
        // to 9.
        if (mMode >= 10)
            return mFragment;

        // Example: mode 4 with outcome 1 gives FLOW_TABLE[4][1] = 5, the wireless-data search.
        nextPosition = FLOW_TABLE[mMode][mCount];

        switch (nextPosition) {
            case 1: {
                if (EasyConnectUtil.isNetworkAvailable(getContext()) == true) {
                    // An empty IP recurses as outcome 1 from row 1, which gives step 2.
                    if (!isIpEmpty()) {
                        mMode = nextPosition;
                        mFragment = createSearchFragment(0);

                        showSearchDialog();
                    } else {
                        mCount = 1;
                        mMode = nextPosition;

                        mFragment = createFragment();
                    }
                } else {
                    mMode = 3;
                    mFragment = createWiFiSwitchFragment();
                }
            }
            break;

            case 2: {
                if (hasWirelessData() == true) {
                    if (!isWdIpEmpty()) {
                        mFragment = createSearchFragment(1);
                        mMode = nextPosition;

                        showSearchDialog();
                    } else {
                        if (isAdapterUnconnected() == true) {
                            mMode = 3;
                            mFragment = createWiFiSwitchFragment();
                        } else {
                            mSelectIndex = 1;
                            endFlow();

                            dismissProgress();
                        }
                    }
                } else {
                    mSelectIndex = 1;
                    endFlow();

                    dismissProgress();
                }
            }
            break;

            case 3: {
                // A matching SSID ends here as a failure, and a mismatch shows the Wi-Fi switch;
                // progress is closed either way.
                if (isCurrentSsidMatch() == true) {
                    mSelectIndex = 1;
                    endFlow();
                } else {
                    mFragment = createWiFiSwitchFragment();
                    mMode = nextPosition;
                }

                dismissProgress();
            }
            break;

            case 4: {

                dismissProgress();

                // An empty IP recurses with outcome 1 from row 4, giving FLOW_TABLE[4][1] = 5.
                if (!isIpEmpty()) {
                    mMode = nextPosition;
                    mFragment = createSearchFragment(0);

                    showSearchDialog();
                } else {
                    mCount = 1;
                    mMode = nextPosition;

                    mFragment = createFragment();
                }
            }
            break;

            case 5: {
                // Like step 2 but without the adapter check: with no wireless-data IP the flow
                // fails at once.
                if (hasWirelessData() == true) {
                    if (!isWdIpEmpty()) {
                        mFragment = createSearchFragment(1);
                        mMode = nextPosition;

                        showSearchDialog();
                    } else {
                        mSelectIndex = 1;
                        endFlow();

                        dismissProgress();
                    }
                } else {
                    mSelectIndex = 1;
                    endFlow();

                    dismissProgress();
                }
            }
            break;

            case 6: {
                resultCount = EasyConnectUtil.getRegisteredMfpCount(getContext());
                PrinterInfoBundle mfp = EasyConnectUtil.getSelectedMfp();
                // The selected device set by onMfpChanged is read here; with none, saveType is -1.
                // A saveType of -1 fails, 0 goes directly to scan step 8, and any other value
                // opens the auth screen with that type.
                int saveType = mfp == null ? -1 : EasyConnectUtil.getSaveType(mfp.ipAddress, mfp.macAddress, getContext());

                if (saveType == -1) {
                    mSelectIndex = 1;
                    endFlow();

                    dismissProgress();
                } else if (saveType == 0) {
                    showScanStep(8);
                    dismissProgress();
                } else {
                    mFragment = createAuthFragment(1, saveType);
                    mMode = nextPosition;

                    dismissProgress();
                    showSettingsProgress();
                }
            }
            break;

            // Default auth screen, reached from FLOW_TABLE[6][1]; its outcome 0 leads to step 8,
            // the scan.
            case 7:
                mFragment = createDefaultAuthFragment(0);
                mMode = nextPosition;
                break;
            // When the scan screen is shown, mMode becomes 8, and row 8 leads only to step 9.
            case 8:
                showScanStep(nextPosition);
                dismissProgress();
                break;
            case 9:
                endFlow();
                dismissProgress();
                break;

            // Terminal step: it closes progress and returns null.
            case 10:
                dismissProgress();
                break;
        }

        return mFragment;
    }


    /**
     * Records whether a network is active just before the switch screen is built; onProgress later
     * uses this for the progress flag.
     */
    @Override
    protected ECWiFiSwitchFragment createWiFiSwitchFragment() {
        wifiSupported = AppUtility.isActiveNetworkConnected(getContext());
        return super.createWiFiSwitchFragment();
    }

    /**
     * Action type 2 does not scan. It fails with error 801, stores the registered device matching
     * targetSsid as the selection, and ends. Otherwise the scan screen is shown outside scan mode.
     * In scan mode it is shown only when targetSsid is registered and resultCount is positive; if
     * not, the flow fails with error 405.
     */
    private void showScanStep(int step) {
        MFPConnectionInfo params = getConnectionInfo();

        if (params != null && params.getActionType() == 2) {
            errorCode = 801;
            mSelectIndex = 1;

            PrinterInfo2 mfp = EasyConnectUtil.findRegisteredMfp(targetSsid, getContext());
            EasyConnectUtil.setSelectMfpInfo(mfp, getContext());
            endFlow();
        } else {
            if (scanMode == false) {
                mFragment = createScanFragment();
                mMode = step;
            } else {
                if (EasyConnectUtil.isRegisteredMfp(targetSsid, getContext()) == false || resultCount <= 0) {
                    PrinterInfo2 mfp = EasyConnectUtil.findRegisteredMfp(targetSsid, getContext());

                    errorCode = 405;
                    mSelectIndex = 1;
                    EasyConnectUtil.setSelectMfpInfo(mfp, getContext());
                    endFlow();
                } else {
                    mFragment = createScanFragment();
                    mMode = step;
                }
            }
        }
    }

    /**
     * In AP mode the restore screen is shown at mode 9, whose row leads to terminal step 10.
     * Otherwise mode 10 stops createFragment at the guard.
     */
    private void endFlow() {
        if (isApMode() == true) {
            mFragment = createRestoreFragment();
            mMode = 9;
        } else
            mMode = 10;
    }


    /**
     * Fills the same fields as the print flow's version, but without silent mode or saving the
     * SSID; wifiKey becomes the title.
     */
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
     * Uses the constructor's scan parameters rather than those from onScanStart, together with the
     * registered device matching targetSsid.
     */
    private ECScanFragment createScanFragment() {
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
            fragment.setRestoreOptions(mFlagConnected, mFlagReady, mPendingIndex);

        return fragment;
    }


    /**
     * Only indices 0, 1 and 2 produce a ScanState. It carries the addresses and scan parameters
     * from onScanStart, plus the current error code and progress flag.
     */
    @Override
    OperationResult createConnector() {
        OperationResult param = null;
        int result = 99;

        switch (this.mSelectIndex) {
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
     * Rows are modes 0 to 9 and columns are outcomes 0 to 2. A value of 9 ends through endFlow and
     * 10 finishes. Row 9 maps everything to 10, so any outcome of the restore screen ends the
     * flow.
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


    /**
     * The device is stored and mSkipAuth cleared for every outcome. Only outcome 0 with a device
     * updates targetSsid, and it sets mSkipAuth when the mode is below 3 and the SSID matches.
     */
    @Override
    public void onMfpChanged(int number, PrinterInfoBundle info) {
        mCount = number;

        EasyConnectUtil.setSelectedMfp(info);
        mSkipAuth = false;

        if (number != 0 || info == null)
            return;

        if (mMode < 3 && isCurrentSsidMatch() == true)
            mSkipAuth = true;
        targetSsid = info.ipAddress;
    }


    /**
     * Stores the Wi-Fi state for the restore screen and itemNo as the next column. Auth is skipped
     * only for outcome 0 when not ready and the SSID matches.
     */
    @Override
    protected void onConnectionChanged(boolean connected, boolean ready, int wifiNo, int itemNo) {

        this.mFlagConnected = connected;
        this.mFlagReady = ready;
        this.mPendingIndex = wifiNo;
        this.mCount = itemNo;

        if (itemNo == 0 && this.mFlagReady == false && isCurrentSsidMatch() == true)
            mSkipAuth = true;
        else
            mSkipAuth = false;

    }


    /**
     * The progress flag is true only for outcome 0 after the Wi-Fi switch screen was built while a
     * network was active.
     */
    @Override
    public void onProgress(int step) {
        mCount = step;
        showProgress = false;

        if (wifiSupported == true && step == 0)
            showProgress = true;

    }

    @Override
    public void onStepChanged(int number) {
        mCount = number;
    }

    /**
     * The scan outcome serves as both the next column and the result index. For example, outcome 0
     * from mode 8 leads to step 9 and ends with index 0.
     */
    @Override
    public void onScanStart(ArrayList<String> list, MfpScanParam param, int error, int number) {
        mCount = number;
        mSelectIndex = number;
        currentScanParam = param;
        addresses = list;
        errorCode = error;
    }


}
