/*
 * Drives the print-side connection wizard as a table-driven state machine. Each createFragment
 * call looks up the next step in a table, using mMode (the current step) as the row and mCount
 * (the outcome reported by the last screen) as the column. It then builds the matching screen
 * fragment or finishes. Callbacks such as onMfpChanged, onConnectionChanged, onProgress and
 * onStepChanged write mCount, mSelectIndex and the Wi-Fi flags between calls, so they must run
 * before the next createFragment. Some steps resolve without a screen and recurse with a new row
 * and column, and createConnector turns the final mSelectIndex into the returned result.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.Context;

import eu.sellalin.ineoprint.ui.easyconnect.mfp.ECSearchMfpFragment;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.easyconnect.wifi.ECWiFiRestoreFragment;
import eu.sellalin.ineoprint.ui.selectmfp.MFPConnectionInfo;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfoBundle;

public class PrintConnectFlow extends EasyConnectBase {

    public PrintConnectFlow(MFPConnectionInfo params, Context context) {
        super(params, context);
    }


    @Override
    public ECBaseFragment createFragment() {
        // Cleared first so that a step which only finishes the flow returns null rather than the
        // previous screen.
        mFragment = null;

        // Modes 9 and above are finished. Returning here also keeps selectStep inside the tables,
        // whose rows run only from 0 to 8.
        if (mMode >= 9)
            return mFragment;

        // Example: with action type 0, mode 0 and outcome 0 give defaultTable[0][0] = 1, the
        // network check below.
        int number = selectStep();


        switch (number) {
            case 1: {
                if (EasyConnectUtil.isNetworkAvailable(getContext()) == true) {

                    // With a stored IP, search for the device by IP (target 0). Otherwise treat it
                    // as outcome 1 and recurse: row 1 of defaultTable then gives step 2, the
                    // wireless-data search.
                    if (!isIpEmpty()) {


                        mMode = number;
                        mFragment = createSearchFragment(0);

                        showSearchDialog();
                    } else {
                        mCount = 1;
                        mMode = number;

                        mFragment = createFragment();
                    }
                } else {
                    // No network: jump to mode 3 and show the Wi-Fi switch screen, whose outcome
                    // then indexes row 3.
                    mMode = 3;
                    mFragment = createWiFiSwitchFragment();
                }
            }
            break;

            case 2: {

                // Searches by the wireless-data IP (target 1) when there is one. Without that IP,
                // an unconnected adapter leads to the Wi-Fi switch screen, and every other path
                // fails with mSelectIndex 1.
                if (hasWirelessData() == true) {
                    if (!isWdIpEmpty()) {

                        mFragment = createSearchFragment(1);
                        mMode = number;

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
                // resolvePrintState returns 1 to fail, 2 to continue without a screen, or 0 to
                // show the Wi-Fi switch. For 2 the recursion reads row 3 column 0, which is step 4
                // in defaultTable and step 6 in alternateTable.
                int type = resolvePrintState();

                if (type == 1) {
                    mSelectIndex = 1;
                    endFlow();
                    dismissProgress();
                } else if (type == 2) {
                    mMode = 3;
                    mCount = 0;

                    mFragment = createFragment();
                } else {
                    mMode = 3;
                    mFragment = createWiFiSwitchFragment();
                    dismissProgress();
                }
            }
            break;

            case 4: {

                dismissProgress();
                // Same IP check as step 1, but from row 4; an empty IP recurses with outcome 1,
                // giving defaultTable[4][1] = 5.
                if (!isIpEmpty()) {
                    mFragment = createSearchFragment(0);
                    mMode = number;

                    showSearchDialog();
                } else {
                    mCount = 1;
                    mMode = number;

                    mFragment = createFragment();
                }
            }
            break;

            case 5: {


                // Failure is recorded first, then column 1 of row 5 is resolved. For example,
                // defaultTable[5][1] = 8 reaches endFlow.
                if (isWdIpEmpty() == true) {
                    mMode = number;
                    mCount = 1;
                    mSelectIndex = 1;
                    mFragment = createFragment();

                } else {
                    mFragment = createSearchFragment(1);
                    mMode = number;

                    showSearchDialog();
                }
            }
            break;

            case 6: {
                PrinterInfoBundle mfp = EasyConnectUtil.getSelectedMfp();
                int saveType = EasyConnectUtil.getSaveType(mfp.ipAddress, mfp.macAddress, getContext());


                // A saveType of -1 fails with index 1, and 0 finishes with index 2. Any other
                // value opens the auth screen with that type and swaps the progress indicator for
                // the settings one.
                if (saveType == -1) {
                    mSelectIndex = 1;
                    endFlow();
                    dismissProgress();
                } else if (saveType == 0) {
                    mSelectIndex = 2;
                    endFlow();
                    dismissProgress();
                } else {

                    mFragment = createAuthFragment(1, saveType);
                    mMode = number;

                    dismissProgress();
                    showSettingsProgress();
                }
            }
            break;

            case 7: {
                // Default auth screen, reached from defaultTable[6][1] = 7.
                mFragment = createDefaultAuthFragment(0);
                mMode = number;

                showSettingsProgress();
            }
            break;

            // Ends without touching mSelectIndex, so the result is whatever the callbacks last
            // stored.
            case 8:
                endFlow();
                dismissProgress();
                break;

            // Terminal step: it only closes progress and returns null, and mMode is left
            // unchanged.
            case 9:
                dismissProgress();
                break;
        }

        return mFragment;
    }


    /**
     * In AP mode the flow ends through the restore screen at mode 8; row 8 maps every outcome to
     * 9. Otherwise mode 9 stops later createFragment calls at the guard.
     */
    private void endFlow() {
        if (isApMode() == true) {
            mFragment = createRestoreFragment();
            mMode = 8;
        } else
            mMode = 9;
    }


    /**
     * Returns the connection info's action type, or 0 (the default table) when there is no
     * connection info.
     */
    private int actionType() {
        MFPConnectionInfo params = getConnectionInfo();

        int type = 0;

        if (params != null)
            type = params.getActionType();

        return type;
    }


    /**
     * The auth mode goes into title and the password into keyword. Searching is enabled through
     * canProceed for the target, and silent mode follows hasWirelessData. The SSID is also saved
     * as the community name through EasyConnectUtil.
     */
    @Override
    protected ECSearchMfpFragment.SearchParam createSearchParam(String ssid, String password, int searchTarget, String authMode) {

        ECSearchMfpFragment.SearchParam param = new ECSearchMfpFragment.SearchParam();

        param.ssid = ssid;
        param.title = authMode;
        param.autoStart = this.isLaunchModeOne();
        param.keyword = password;
        param.searchEnabled = canProceed(searchTarget);

        param.silentMode = this.hasWirelessData();

        EasyConnectUtil.setSavedCommunityName(ssid);

        return param;
    }

    /**
     * Passes the Wi-Fi flags and pending index last stored by onConnectionChanged to the restore
     * screen.
     */
    private ECWiFiRestoreFragment createRestoreFragment() {
        ECWiFiRestoreFragment fragment = null;

        fragment = ECWiFiRestoreFragment.newInstance();
        fragment.setRestoreOptions(mFlagConnected, mFlagReady, mPendingIndex);

        return fragment;
    }


    /**
     * Maps mSelectIndex 0, 1 or 2 to an OperationResult with the same value; any other index
     * returns null.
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

        param = new OperationResult(result);

        return param;
    }


    /**
     * Outcome 2 forces index 2. Outcome 0, with a device, a mode below 3 and a matching SSID, sets
     * mSkipAuth. The device is stored even when null, and step 6 reads it back.
     */
    @Override
    public void onMfpChanged(int number, PrinterInfoBundle info) {
        mCount = number;
        mSkipAuth = false;

        if (number == 2) {
            mSelectIndex = 2;
            mCount = 2;
        } else if (mCount == 0 && info != null && mMode < 3 && isCurrentSsidMatch() == true) {
            mSkipAuth = true;

        }


        EasyConnectUtil.setSelectedMfp(info);

    }


    /**
     * Stores the Wi-Fi state for the restore screen and itemNo as the next column. Auth is skipped
     * only for outcome 0 when not ready and the SSID already matches.
     */
    @Override
    protected void onConnectionChanged(boolean connected, boolean ready, int wifiNo, int itemNo) {

        this.mFlagConnected = connected;
        this.mFlagReady = ready;

        this.mPendingIndex = wifiNo;
        this.mCount = itemNo;

        if (this.mCount == 0 && this.mFlagReady == false && isCurrentSsidMatch() == true)
            mSkipAuth = true;
        else
            mSkipAuth = false;

    }

    @Override
    public void onProgress(int number) {
        mCount = number;
    }

    /**
     * The outcome serves as both the next column and the result index, so outcome 1 means column 1
     * and a failure result.
     */
    @Override
    public void onStepChanged(int number) {
        mCount = number;

        mSelectIndex = mCount;
    }


    /**
     * Rows are the current mode, columns are outcomes 0 to 2, and values are the next step for
     * action type 0. Example: mode 1 with outcome 0 gives 6, the save-type check.
     */
    private static final int defaultTable[][] = {{1, 9, 9},// 0
            {6, 2, 9},// 1
            {6, 3, 9},// 2
            {4, 9, 9},// 3
            {6, 5, 8},// 4
            {6, 8, 8},// 5
            {8, 7, 8},// 6
            {8, 8, 8},  //7

            {9, 9, 9},  //8
    };

    /**
     * Next-step table for action type 1. Most entries are 9, so the only steps it reaches are 3,
     * 6, 7, 8 and 9.
     */
    private static final int alternateTable[][] = {{3, 9, 9},// 0
            {9, 9, 9},// 1
            {9, 9, 9},// 2
            {6, 9, 9},// 3
            {9, 9, 9},// 4
            {9, 9, 9},// 5
            {8, 7, 8},// 6
            {8, 8, 8},  //7

            {9, 9, 9},  //8
    };


    /**
     * Any action type other than 0 or 1 goes straight to step 9 and records outcome 1 as a
     * failure.
     */
    private int selectStep() {
        int type = actionType();
        int number = 9;

        if (type == 1) {
            number = alternateTable[mMode][mCount];
        } else if (type == 0) {
            number = defaultTable[mMode][mCount];
        } else {
            number = 9;
            mCount = 1;
            mSelectIndex = 1;
        }

        return number;
    }


    /**
     * For type 1, no wireless data or a matching SSID gives 2; otherwise a non-empty connection
     * SSID gives 0, else 1. For type 0, a mismatched SSID with a non-empty connection SSID gives
     * 0, and everything else stays 1. Other types return 1.
     */
    private int resolvePrintState() {

        int type = actionType();
        int number = 1;

        if (type == 1) {

            if (hasWirelessData() == false || isCurrentSsidMatch() == true) {
                number = 2;
            } else {
                if (isConnectionSsidEmpty() == false)
                    number = 0;
            }
        } else if (type == 0) {

            if (isCurrentSsidMatch() == false) {
                if (isConnectionSsidEmpty() == false)
                    number = 0;
            }
        }

        return number;
    }


}
