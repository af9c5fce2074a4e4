/*
 * Drives the print part of easy connect as a step machine: mMode is the current step, mCount the
 * result the last fragment reported, and TABLE_MODE maps the pair to the next step. createFragment
 * runs that step, which either builds the next screen (search, Wi-Fi switch, auth, print or Wi-Fi
 * restore) or ends the flow. Along the way it records in mSelectIndex and mRetryErrorCode what
 * createConnector later packs into a PrintState. The on* callbacks store each fragment's result
 * and must run before the next createFragment call, which is the order the hosting activity uses.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.Context;

import eu.sellalin.ineoprint.ui.easyconnect.mfp.ECSearchMfpFragment;
import eu.sellalin.ineoprint.ui.easyconnect.print.ECPrintFragment;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.easyconnect.wifi.ECWiFiRestoreFragment;
import eu.sellalin.ineoprint.ui.selectmfp.MFPConnectionInfo;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfoBundle;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.print.MfpPrintParam;

public class PrintOperationManager extends EasyConnectBase {
    /**
     * Rows are indexed by mMode (0 to 9) and columns by mCount (0 to 2); each value is the step to
     * run next, and 10 means finish. For example mode 6 with count 0 leads to 8 (print), count 1
     * to 7 (default auth) and count 2 to 9 (end of flow). A count outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[][] TABLE_MODE = new int[][]{new int[]{1, 10, 10}, new int[]{6, 2, 10}, new int[]{6, 3, 10}, new int[]{4, 10, 10}, new int[]{6, 5, 9}, new int[]{6, 9, 9}, new int[]{8, 7, 9}, new int[]{8, 9, 9}, new int[]{9, 9, 9}, new int[]{10, 10, 10}};
    /**
     * Address of the MFP picked in the last successful search; used to look up the registered
     * printer for printing and for the final selection.
     */
    private String ipAddress = null;
    private ArrayList<String> mFileList = null;
    private MfpPrintParam mPrintParamOriginal = null;
    /**
     * Error code returned through PrintState; set by the steps below and by onPrintStart, and
     * adjusted last by applyResultCode.
     */
    private int mRetryErrorCode = 0;
    /**
     * Print param handed back in the result; filled by onPrintStart or, on the action type 2 path
     * of handleRetry, copied from mPrintParam.
     */
    private MfpPrintParam printParam2 = null;
    private boolean sendAllLog = false;
    private String sendFrom = "";
    /**
     * Registered MFP count taken at step 6; in send-all mode handleRetry shows the print screen
     * only when it is above zero.
     */
    private int updatedCount = 0;

    public PrintOperationManager(ArrayList<String> fileList, MFPConnectionInfo connect, MfpPrintParam printParam, MfpPrintParam orgPrintParam, boolean sendAllLog, String sendFrom, Context context) {
        super(fileList, connect, printParam, context);
        this.mFileList = fileList;
        this.mPrintParam = printParam;
        this.mPrintParamOriginal = orgPrintParam;
        this.sendAllLog = sendAllLog;
        this.mIsManualSearch = false;
        this.sendFrom = sendFrom;
    }

    /**
     * Returns null once mMode reaches 10, which the activity reads as the end of the flow.
     * Otherwise it looks up the next step and may call itself once to go straight to a follow-up
     * step: an empty IP at step 1 sets mode 1 and count 1, and TABLE_MODE[1][1] runs step 2 in the
     * same call.
     */
    @Override
    public ECBaseFragment createFragment() {
        // Cleared first, so a step that builds no screen returns null.
        this.mFragment = null;
        if (this.mMode >= 10) {
            return this.mFragment;
        }
        int retryState = TABLE_MODE[this.mMode][this.mCount];
        switch (retryState) {
            case 1:
                // With a network available, step 1 searches for the MFP by IP; without one it
                // moves to step 3 and shows the Wi-Fi switch screen.
                if (EasyConnectUtil.isNetworkAvailable(getContext())) {
                    if (isIpEmpty()) {
                        this.mMode = retryState;
                        this.mCount = 1;
                        this.mRetryErrorCode = 103;
                        this.mFragment = createFragment();
                        break;
                    }
                    this.mMode = retryState;
                    this.mFragment = createSearchFragment(0);
                    showSearchDialog();
                    break;
                }
                this.mMode = 3;
                this.mFragment = createWiFiSwitchFragment();
                break;
            case 2:
                // Step 2 searches again with createSearchFragment(1); when hasWirelessData holds
                // but its IP is empty, an unconnected adapter leads to the Wi-Fi switch step and
                // anything else ends the flow with error 103 and selection 1.
                if (hasWirelessData()) {
                    if (isWdIpEmpty()) {
                        if (isAdapterUnconnected()) {
                            this.mMode = 3;
                            this.mFragment = createWiFiSwitchFragment();
                            break;
                        }
                        this.mSelectIndex = 1;
                        this.mRetryErrorCode = 103;
                        endFlow();
                        dismissProgress();
                        break;
                    }
                    this.mFragment = createSearchFragment(1);
                    this.mMode = retryState;
                    showSearchDialog();
                    break;
                }
                this.mSelectIndex = 1;
                endFlow();
                dismissProgress();
                break;
            case 3:
                // Step 3 ends with error 103 and selection 1 when the current SSID already
                // matches; otherwise it shows the Wi-Fi switch screen.
                if (isCurrentSsidMatch()) {
                    this.mSelectIndex = 1;
                    this.mRetryErrorCode = 103;
                    endFlow();
                } else {
                    this.mFragment = createWiFiSwitchFragment();
                    this.mMode = retryState;
                }
                dismissProgress();
                break;
            case 4:
                dismissProgress();
                // Same as step 1 without the network check: an empty IP sets mode 4 and count 1,
                // so TABLE_MODE[4][1] runs step 5 in the same call.
                if (isIpEmpty()) {
                    this.mMode = retryState;
                    this.mCount = 1;
                    this.mRetryErrorCode = 103;
                    this.mFragment = createFragment();
                    break;
                }
                this.mMode = retryState;
                this.mFragment = createSearchFragment(0);
                showSearchDialog();
                break;
            case 5:
                if (hasWirelessData()) {
                    if (isWdIpEmpty()) {
                        this.mSelectIndex = 1;
                        this.mRetryErrorCode = 103;
                        endFlow();
                        dismissProgress();
                        break;
                    }
                    this.mFragment = createSearchFragment(1);
                    this.mMode = retryState;
                    showSearchDialog();
                    break;
                }
                this.mSelectIndex = 1;
                endFlow();
                dismissProgress();
                break;
            case 6:
                // Step 6 counts the registered MFPs, then asks how the selected MFP is saved: -1
                // ends the flow with selection 1, 0 goes straight to printing as step 8, and any
                // other type shows the auth screen with that type.
                this.updatedCount = EasyConnectUtil.getRegisteredMfpCount(getContext());
                PrinterInfoBundle info = EasyConnectUtil.getSelectedMfp();
                int saveType = EasyConnectUtil.getSaveType(info.ipAddress, info.macAddress, getContext());
                if (saveType != -1) {
                    if (saveType == 0) {
                        // handleRetry sets mMode to 8 only when it builds the print screen.
                        handleRetry(8);
                        dismissProgress();
                        break;
                    }
                    this.mFragment = createAuthFragment(1, saveType);
                    this.mMode = retryState;
                    dismissProgress();
                    showSettingsProgress();
                    break;
                }
                this.mSelectIndex = 1;
                endFlow();
                dismissProgress();
                break;
            case 7:
                this.mFragment = createDefaultAuthFragment(0);
                this.mMode = retryState;
                showSettingsProgress();
                break;
            case 8:
                handleRetry(retryState);
                dismissProgress();
                break;
            case 9:
                endFlow();
                dismissProgress();
                break;
            // Reached when the table gives 10 while mMode still holds the step that just ran, so
            // applyResultCode sees that step.
            case 10:
                dismissProgress();
                applyResultCode();
                break;
        }
        return this.mFragment;
    }

    /**
     * Decides whether to show the print screen for the selected MFP. A connection of action type 2
     * ends at once with error 801 and the original print param; in send-all mode the print screen
     * needs the MFP registered and a positive count from step 6, otherwise the flow ends with 403;
     * in every other case the print screen is shown and mMode becomes the given step.
     */
    private void handleRetry(int mode) {
        MFPConnectionInfo connectInfo = getConnectionInfo();
        if (connectInfo != null && connectInfo.getActionType() == 2) {
            this.mRetryErrorCode = 801;
            this.mSelectIndex = 1;
            this.printParam2 = this.mPrintParam;
            PrinterInfo2 info2 = EasyConnectUtil.findRegisteredMfp(this.ipAddress, getContext());
            // Marks the registered MFP at ipAddress as the selected one before the flow ends.
            EasyConnectUtil.setSelectMfpInfo(info2, getContext());
            endFlow();
        } else if (this.sendAllLog) {
            if (EasyConnectUtil.isRegisteredMfp(this.ipAddress, getContext())) {
                if (this.updatedCount > 0) {
                    this.mFragment = createPrintFragment();
                    this.mMode = mode;
                    return;
                }
                this.mRetryErrorCode = 403;
                this.mSelectIndex = 1;
                PrinterInfo2 info2 = EasyConnectUtil.findRegisteredMfp(this.ipAddress, getContext());
                EasyConnectUtil.setSelectMfpInfo(info2, getContext());
                endFlow();
                return;
            }
            this.mRetryErrorCode = 403;
            this.mSelectIndex = 1;
            PrinterInfo2 info2 = EasyConnectUtil.findRegisteredMfp(this.ipAddress, getContext());
            EasyConnectUtil.setSelectMfpInfo(info2, getContext());
            endFlow();
        } else {
            this.mFragment = createPrintFragment();
            this.mMode = mode;
        }
    }

    // Restores the previous Wi-Fi in AP mode, otherwise finishes the flow
    private void endFlow() {
        if (isApMode()) {
            this.mFragment = createWifiRestoreFragment();
            // Row 9 of the table leads to 10 for every count, so the restore screen is always the
            // last one shown.
            this.mMode = 9;
            return;
        }
        // Mode 10 makes the next createFragment return null.
        this.mMode = 10;
        applyResultCode();
    }

    /**
     * Final fix-up of the error code: code 302 re-selects the registered MFP. The mode checks only
     * match when called from step 10, where mMode is the finished step, e.g. mode 1 with selection
     * 1 gives 103 and mode 3 gives 102; when called from endFlow, mMode is already 10 and the code
     * stays as set.
     */
    private void applyResultCode() {
        if (this.mRetryErrorCode == 302) {
            PrinterInfo2 info = EasyConnectUtil.findRegisteredMfp(this.ipAddress, getContext());
            EasyConnectUtil.setSelectMfpInfo(info, getContext());
        }
        if ((this.mMode == 1 || this.mMode == 2 || this.mMode == 4 || this.mMode == 5) && this.mSelectIndex == 1) {
            this.mRetryErrorCode = 103;
        }
        if (this.mMode == 7 && this.mSelectIndex == 1) {
            this.mRetryErrorCode = 203;
        }
        if (this.mMode == 3 && this.mSelectIndex == 1) {
            this.mRetryErrorCode = 102;
        }
    }

    /**
     * The scan-mode argument becomes the search title, which the activity keeps as communityName
     * when the search reports back.
     */
    @Override
    protected ECSearchMfpFragment.SearchParam createSearchParam(String ssid, String searchWord, int actionType, String scanMode) {
        ECSearchMfpFragment.SearchParam searchParam = new ECSearchMfpFragment.SearchParam();
        searchParam.ssid = ssid;
        searchParam.title = scanMode;
        searchParam.autoStart = isLaunchModeOne();
        searchParam.keyword = searchWord;
        searchParam.searchEnabled = canProceed(actionType);
        return searchParam;
    }

    /**
     * The print screen gets notApMode set to true unless isApMode holds, plus the registered MFP
     * found for ipAddress.
     */
    private ECPrintFragment createPrintFragment() {
        ECPrintFragment printFragment = ECPrintFragment.newInstance();
        boolean notApMode = true;
        if (isApMode()) {
            notApMode = false;
        }
        PrinterInfo2 info = EasyConnectUtil.findRegisteredMfp(this.ipAddress, getContext());
        if (printFragment != null) {
            printFragment.setPrintParams(this.mFileList, this.mPrintParam, info, notApMode, this.mPrintParamOriginal, this.sendFrom);
        }
        return printFragment;
    }

    private ECWiFiRestoreFragment createWifiRestoreFragment() {
        ECWiFiRestoreFragment resFragment = ECWiFiRestoreFragment.newInstance();
        if (resFragment != null) {
            // Passes the enabled, connected and network id values that onConnectionChanged stored
            // from the activity's Wi-Fi callback.
            resFragment.setRestoreOptions(this.mFlagConnected, this.mFlagReady, this.mPendingIndex);
        }
        return resFragment;
    }

    /**
     * Maps mSelectIndex 0, 1 or 2 to the same state value and returns null for anything else,
     * which the activity turns into result code 2. The activity reads value 2 as 402 and value 1
     * as a result carrying the print mode, param and files.
     */
    @Override
    OperationResult createConnector() {
        int new_type;
        switch (this.mSelectIndex) {
            case 0:
                new_type = 0;
                break;
            case 1:
                new_type = 1;
                break;
            case 2:
                new_type = 2;
                break;
            default:
                return null;
        }
        return new PrintState(new_type, this.mRetryErrorCode, this.printParam2, this.mFileList);
    }

    /**
     * The search result count serves as both the table column and the selection. Only count 0 with
     * a printer records its IP, and before step 3 a matching current SSID also sets mSkipAuth.
     */
    @Override
    public void onMfpChanged(int count, PrinterInfoBundle info) {
        this.mCount = count;
        EasyConnectUtil.setSelectedMfp(info);
        this.mSelectIndex = count;
        this.mSkipAuth = false;
        if (count == 0 && info != null) {
            if (this.mMode < 3 && isCurrentSsidMatch()) {
                this.mSkipAuth = true;
            }
            this.ipAddress = info.ipAddress;
        }
    }

    /**
     * Receives the activity's Wi-Fi values: enabled, connected, network id, and a result that
     * becomes both the table column and the selection. mSkipAuth is set only for result 0 when not
     * connected and the SSID matches.
     */
    @Override
    protected void onConnectionChanged(boolean mode, boolean ready, int count, int selectedIndex) {
        this.mFlagConnected = mode;
        this.mFlagReady = ready;
        this.mPendingIndex = count;
        this.mCount = selectedIndex;
        this.mSelectIndex = selectedIndex;
        if (selectedIndex == 0 && !this.mFlagReady && isCurrentSsidMatch()) {
            this.mSkipAuth = true;
        } else {
            this.mSkipAuth = false;
        }
    }

    /**
     * Moves only the table column; the selection is kept, unlike in onStepChanged.
     */
    @Override
    public void onProgress(int count) {
        this.mCount = count;
    }

    @Override
    public void onStepChanged(int count) {
        this.mCount = count;
        this.mSelectIndex = count;
    }

    /**
     * Stores the print screen's outcome: the count picks the next step (row 8 always leads to 9),
     * while the error code and param go into the result.
     */
    @Override
    public void onPrintStart(int count, int retryErrorCode, MfpPrintParam printParam2) {
        this.mCount = count;
        this.mSelectIndex = count;
        this.mRetryErrorCode = retryErrorCode;
        this.printParam2 = printParam2;
    }
}
