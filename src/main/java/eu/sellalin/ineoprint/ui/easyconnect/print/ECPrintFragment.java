/*
 * Runs one print job for the listed files without user input and reports a numeric result code.
 * onCreate registers an ECPrintReceiver and calls startPrinting, which shows a progress dialog,
 * makes the target printer the selected one and starts the setting load. onSettingChanged then
 * reports a cancel or a device-info failure, or calls autoPrintStart, which checks the files,
 * network and formats, builds printParam and starts a PrintJobTask. onPrintResult keeps the job's
 * transaction ids, and onSendComplete handles each transfer result until none are left.
 * notifyResult reports the outcome and restores the printer selection, and setPrintParams must run
 * before onCreate.
 */
package eu.sellalin.ineoprint.ui.easyconnect.print;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.appanalytics.AppAnalyticsManager;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.setting.AbsSettingValue;
import eu.sellalin.ineoprint.ui.common.setting.DeviceInfoFetcher;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter;
import eu.sellalin.ineoprint.ui.common.setting.favorite.PrintScanFavoriteDetailData;
import eu.sellalin.ineoprint.ui.common.setting.favorite.PrintScanFavoriteDetailListData;
import eu.sellalin.ineoprint.ui.easyconnect.ECAbsPrintScanSetting;
import eu.sellalin.ineoprint.ui.easyconnect.util.EasyConnectUtil;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;
import eu.sellalin.ineoprint.ui.print.MfpProductSetting;
import eu.sellalin.ineoprint.ui.print.PrintSetting;
import eu.sellalin.ineoprint.ui.selectmfp.MFPConnectionInfo;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import java.io.File;
import java.util.ArrayList;

import jp.co.dalvolor.bgmanagerif.BGTransExecResult;
import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.common.MfpSettingInteger;
import jp.co.dalvolor.sdk.print.MfpPrintParam;
import jp.co.dalvolor.sdk.util.i;
import jp.co.dalvolor.sdk.util.j;
import jp.co.dalvolor.sdk.util.k;

/**
 * Runs one EasyConnect print job without user input. It loads the print settings, builds an
 * MfpPrintParam, starts a PrintJobTask and reports the outcome through mCopySetting.onPrintParam
 * or an error dialog.
 */
public class ECPrintFragment extends ECAbsPrintScanSetting implements ECPrintReceiver.ResultListener, PrintJobTask.PrintResultListener {
    static final String TAG = ECPrintFragment.class.getSimpleName();
    /**
     * Context for the receiver, DAO and dialogs, taken from mActivity; onDestroy unregisters
     * through it, so it must stay the context the receiver was registered on.
     */
    private Context context2 = null;
    private ProgressDialog progressDialog = null;
    private ECPrintReceiver receiver = null;
    /**
     * Stays null until onPrintResult(0); while it is null, a transfer result ends the job as
     * cancelled or failed instead of being counted.
     */
    private ArrayList<Integer> transactionIds = null;
    private ArrayList<String> filePaths = null;
    private PrintJobTask printTask = null;
    /**
     * Parameters actually sent to the printer; notifyResult also passes them to
     * mCopySetting.onPrintParam.
     */
    MfpPrintParam printParam = null;
    private MfpPrintParam defaultPrintParam = null;
    /**
     * Chooses which branch autoPrintStart takes to build printParam.
     */
    private MfpPrintParam selectedPrintParam = null;
    /**
     * When true, transfer results other than -3 send no cancel job-status broadcast.
     */
    private boolean skipCancelBroadcast = false;
    /**
     * mfpSelection is made the selected printer for the job; savedSelection holds the earlier
     * selection so notifyResult can put it back.
     */
    private PrinterInfo2 mfpSelection = null;
    private PrinterInfo2 savedSelection = null;
    private FavoritePrintHelper printExecutor = null;
    private RegisteredMfpDao mfpInfoLoader = null;
    /**
     * External result code; notifyResult maps internal codes onto it, for example 6 to 201 and 7
     * to 101.
     */
    int resultCode = 0;
    /**
     * Set by setupListeners; makes a later onSettingChanged or a result arriving before any
     * transaction ids report code 2.
     */
    private boolean isCancelled = false;
    private PrintScanFavoriteDetailListData favoriteDetailData = null;

    private PrintSetting printSettingAdapter;

    /**
     * Set when onGetDeviceInfo receives dlgId -1, so that onSettingChanged reports a network error
     * instead of printing.
     */
    private boolean deviceInfoFailed = false;
    /**
     * Analytics destination; when empty, sendAnalytics reads it from the activity intent.
     */
    private String sendFrom = "";

    public static ECPrintFragment newInstance() {
        return new ECPrintFragment();
    }

    /**
     * Stores the job inputs; startPrinting dereferences mfpSelection, so this must be called
     * before onCreate.
     */
    public void setPrintParams(ArrayList<String> filePaths, MfpPrintParam mfpPrintParam, PrinterInfo2 mfpSelection,
                               boolean skipCancelBroadcast, MfpPrintParam selectedPrintParam, String sendFrom) {
        this.context2 = mActivity;
        this.filePaths = filePaths;
        this.defaultPrintParam = mfpPrintParam;
        this.skipCancelBroadcast = skipCancelBroadcast;
        this.mfpSelection = mfpSelection;
        this.selectedPrintParam = selectedPrintParam;
        this.sendFrom = sendFrom;
    }

    @Override
    public String getScreenTitle() {
        return "ECPrintFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mActivity != null) {
            context2 = mActivity;

            if (receiver == null && context2 != null) {
                receiver = new ECPrintReceiver();
                receiver.setListener(this);
                // From API 33 a runtime receiver needs an export flag, and RECEIVER_NOT_EXPORTED
                // limits it to this app's broadcasts; older versions instead accept only senders
                // holding the app-specific permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context2.registerReceiver(receiver, ECPrintReceiver.createFilter(), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context2.registerReceiver(receiver, ECPrintReceiver.createFilter(),
                            context2.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
                }
            }

            // Runs after registration, so transfer results from the job it starts reach
            // onSendComplete.
            startPrinting();
        } else if (mCopySetting != null) {
            // Without an activity nothing is started, and code 401 is reported at once while
            // printParam is still null.
            resultCode = 401;
            mCopySetting.onPrintParam(1, resultCode, printParam);
        } else {
            Logger.logError(TAG, "mCopySetting is null at onStart");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting receiver to null after unregistering keeps a second pass from unregistering it
        // again, which the platform rejects with an exception.
        if(receiver != null && context2 != null) {
            context2.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * Shows the printing dialog only if none exists, remembers the current selection, selects
     * mfpSelection with copies forced to 1, and takes settingType from its index before starting
     * the setting load.
     */
    public void startPrinting() {
        if (progressDialog == null) {
            progressDialog = (ProgressDialog) createDialog(0,
                    R.string.print_printing_dialog_title, R.string.print_printing_dialog_message);
            progressDialog.show();
        }

        mfpInfoLoader = new RegisteredMfpDao(context2);
        if (mfpInfoLoader != null) {
            savedSelection = mfpInfoLoader.getSelected();
            mfpSelection.setCopies(1);
            mfpInfoLoader.setSelected(mfpSelection);
        }

        settingType = mfpSelection.getIndex();

        ProhibitCombHelper.copyProhibitCombIni(context2);

        startSettingLoad();
    }

    /**
     * Checks run in a fixed order, each ending the job with its own code: missing files 6, no
     * network 7, no selected printer info 1, unsupported file type 4.
     */
    private void autoPrintStart() {
        String[] files = null;

        // A null or empty list leaves files null, which allFilesExist rejects, so the job ends
        // with code 6.
        if(filePaths != null && filePaths.size() > 0) files = (String[])filePaths.toArray(new String[0]);

        if(allFilesExist(files) == false) {
            notifyResult(6);
        } else if(EasyConnectUtil.isNetworkAvailable(context2) == false) {
            notifyResult(7);
        } else {
            MfpInfo mfpInfo = null;
            if (mfpInfoLoader != null) {
                mfpInfo = mfpInfoLoader.getSelectedMfpInfo();
            }

            if(mfpInfo != null) {
                if(allFilesSupported(files, mfpInfo) == false) {
                    notifyResult(4);
                } else {
                    printExecutor = new FavoritePrintHelper(context2, mfpInfo, printSettingAdapter);

                    // With no selected param, favourite details are applied to the default; with
                    // both params, the selected one is applied to the default; with only a
                    // selected param it is used as is and pushed into the adapter.
                    if (selectedPrintParam == null) {
                        if(favoriteDetailData != null) {
                            FavoritePrintHelper.ApplyResult result = printExecutor.applyFavoriteSettings(defaultPrintParam, favoriteDetailData);

                            // An applied value of 1 stops the job with code 5, shown as 302 with
                            // the prohibited-combination message; the returned param is kept only
                            // for reporting.
                            if (result != null && result.applied == 1) {
                                printParam = result.resultParam;
                                notifyResult(5);
                                return;
                            }
                        } else {
                            // Without favourite details no param can be built, so code 1 reports
                            // 401.
                            Logger.logError(TAG, "favoriteDetailData is null at autoPrintStart");
                            notifyResult(1);
                            return;
                        }
                        // The param sent comes from buildPrintParam, not from result.resultParam.
                        printParam = printExecutor.buildPrintParam();
                    } else if (defaultPrintParam != null) {
                        FavoritePrintHelper.ApplyResult result = printExecutor.applyPrintParam(selectedPrintParam, defaultPrintParam);

                        if (result != null && result.applied == 1) {
                            printParam = result.resultParam;
                            notifyResult(5);
                            return;
                        }

                        printParam = printExecutor.buildPrintParam();
                    } else {
                        printParam = selectedPrintParam;
                        // Keeps the adapter in step with the param, since sendAnalytics reads the
                        // adapter through getAdapterSettings.
                        printExecutor.applyParamToAdapter(printParam);
                    }

                    if (isBumonSettingSet()) {
                        updateBumonAccount(printParam);
                    }

                    // The task reports back through onPrintResult; the transfer results for its
                    // transactions arrive later through the receiver.
                    printTask = new PrintJobTask(context2, this, printParam, files, bgManager);
                    printTask.activate(new String[0]);

                    // Analytics are sent as soon as the job starts, before any transfer result.
                    sendAnalytics(mfpInfo, files);
                }
            } else {
                notifyResult(1);
            }
        }
    }

    /**
     * Dismisses the progress dialog first; codes 0 and 2 report through mCopySetting, codes 3 to 7
     * and unknown codes set resultCode and show an error dialog, and code 8 shows a network
     * message without changing resultCode.
     */
    protected void notifyResult(int errCode) {
        dismissProgress();

        if (errCode == 0) {
            if (mCopySetting != null) {
                resultCode = 0;
                mCopySetting.onPrintParam(0, resultCode, printParam);
            } else {
                Logger.logError(TAG, "mCopySetting is null at notifyResult");
            }
        } else if (errCode == 2) {
            // A cancel reports 402 through the failure path, with whatever printParam holds at
            // that point.
            resultCode = 402;
            if (mCopySetting != null) {
                mCopySetting.onPrintParam(1, resultCode, printParam);
            } else {
                Logger.logError(TAG, "mCopySetting is null at notifyResult");
            }
        } else if (errCode == 3) {
            resultCode = 202;
            onOptionSelected(R.string.ec_print_prohibit_comb_error_message);
        } else if (errCode == 4) {
            resultCode = 301;
            onOptionSelected(R.string.common_err_print_notsupported_file_not_ext);
        } else if (errCode == 5) {
            resultCode = 302;
            onOptionSelected(R.string.ec_print_prohibit_comb_error_message);
        } else if (errCode == 6) {
            resultCode = 201;
            onOptionSelected(R.string.print_not_file_exist_error_message);
        } else if (errCode == 7) {
            resultCode = 101;
            onOptionSelected(R.string.print_scan_network_error_message);
        } else if (errCode == 8) {
            int errorMsgId;

            int type = 0;

            // The connection type is read only when a pre-SSID is set; example: a read data type
            // of 3, or an empty SSID, gives type 0.
            if (mDeviceInfo != null) {
                MFPConnectionInfo connectionInfo = mDeviceInfo.getConnectionInfo();
                if (connectionInfo != null) {
                    if (!TextUtils.isEmpty(connectionInfo.getWdPreSsid())) {
                        type = connectionInfo.getReadDataType();
                    }
                    // only connection types 1 and 2 are passed on, anything else counts as 0
                    switch (type) {
                        case 1:
                            break;
                        case 2:
                            break;
                        default:
                            type = 0;
                            break;
                    }
                }
            }

            // The network message is chosen from the printer's IP address and the connection type.
            errorMsgId = ProhibitCombHelper.getNetworkErrorMessageId(getActivity(), this.printParam.mfpInfo.ipAddr,
                    0, type);

            onOptionSelected(errorMsgId);
        } else {
            resultCode = 401;
            onOptionSelected(R.string.print_start_error_message);
        }

        // The earlier printer selection is restored after success as well as failure, but only if
        // one was saved.
        if (mfpInfoLoader != null && savedSelection != null) {
            mfpInfoLoader.setSelected(savedSelection);
        }
    }

    protected void dismissProgress() {
        // Nulling the field lets startPrinting and setupListeners create a fresh dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onOptionSelected(int stringId) {
        if (context2 != null) {
            mBgManager = new ErrorDialogHelper();
            mBgManager.showErrorDialogById(context2, stringId, new ErrorDialogClickListener(this));
        }
    }

    @Override
    protected void setupListeners() {
        dismissProgress();
        progressDialog = (ProgressDialog) createDialog(1, R.string.encrypt_cancel_dialog_title,
                R.string.encrypt_cancel_dialog_message);
        progressDialog.show();

        isCancelled = true;
        if(printTask != null) {
            printTask.cancel(true);
        }
    }

    @Override
    protected void updateUi() {
    }

    @Override
    protected void refreshView() {
    }

    @Override
    public void onSendComplete(Context context, Intent intent) {
        if(intent != null) {
            String action = intent.getAction();

            if ("INEOPRINT_BG_ACTION_TRANS_EXCUTE".equals(action)) {
                BGTransExecResult aResult = new BGTransExecResult();
                aResult = (BGTransExecResult) intent.getSerializableExtra("ACTION_TRANS_EXCUTE_FINISH");
                Logger.logDebug(TAG, "Result:" + aResult);
                if (aResult != null) {
                    int transactionId = aResult.transaction_no;
                    // Only the first entry of the result list is used as this transaction's code.
                    int errCode = aResult.result.get(0);
                    if (context != null) {
                        // -3 sends a failure status with the transaction id; any other code, 0
                        // included, sends a cancel status for the driver job id unless
                        // skipCancelBroadcast is set or the id is unknown.
                        if (errCode == -3) {
                            Intent failIntent = new Intent();
                            failIntent.putExtra("fail_transaction_id", transactionId);
                            failIntent.setAction("eu.sellalin.ineoprint.ui.jobstatus.action_fail_job_status");
                            context.sendBroadcast(failIntent);
                        } else if (!skipCancelBroadcast) {
                            Intent cancelIntent = new Intent();
                            String driverJobId = printTask.getDriverJobId(transactionId);
                            if (driverJobId != null) {
                                cancelIntent.putExtra("cancel_driver_job_id", driverJobId);
                                cancelIntent.setAction("eu.sellalin.ineoprint.ui.jobstatus.action_cancel_job_status");
                                context.sendBroadcast(cancelIntent);
                            }
                        }
                    }

                    // Blocks the thread that delivers the broadcast for up to one second before
                    // the files are deleted.
                    pauseFor(1000);

                    String filePath = ProhibitCombHelper.getSavedFile(context, 0, transactionId);
                    Logger.logDebug(TAG, "filePath:" + filePath);
                    if (filePath != null && filePath.length() > 0) {
                        File delDir = new File(filePath);
                        Logger.logDebug(TAG, "isFile:" + delDir.isFile() + "/isDirectory:" + delDir.isDirectory());
                        File[] fileList;
                        // A directory is deleted only when empty; a file is deleted and then its
                        // parent if that is now empty, for example a.pdf and then its folder.
                        if (delDir.isDirectory()) {
                            fileList = delDir.listFiles();
                            if (fileList != null) {
                                if (fileList.length == 0) {
                                    delDir.delete();
                                }
                            } else {
                                Logger.logError(TAG, "fileList is null. file can't delete.");
                            }
                        } else {
                            if (delDir.exists()) {
                                delDir.delete();
                            }
                            delDir = delDir.getParentFile();
                            fileList = delDir.listFiles();
                            if (fileList != null) {
                                if (fileList.length == 0) {
                                    delDir.delete();
                                }
                            } else {
                                Logger.logError(TAG, "fileList is null. parent can't delete.");
                            }
                        }
                    }
                    // The saved-file record is removed whether or not anything was deleted.
                    ProhibitCombHelper.removeSavedFile(context, 0, transactionId);

                    // Only the code of the last transaction to finish decides the outcome;
                    // example: if the first of two fails and the second returns 0, success is
                    // reported.
                    if (transactionIds != null) {
                        transactionIds.remove(transactionIds.indexOf(transactionId));
                        printTask.removeDriverJobId(transactionId);

                        if (transactionIds.size() == 0) {
                            if (errCode == 0) {
                                notifyResult(0);
                            } else {
                                notifyResult(1);
                            }
                        }
                    } else {
                        // No ids means the task never reported success, so the result is a cancel
                        // (402) or a failure (401).
                        if(isCancelled) notifyResult(2);
                        else notifyResult(1);
                    }
                }
            } else {
                Logger.logError(TAG, "action is not ACTION_EXCUTE at onSendComplete");
            }
        } else {
            Logger.logError(TAG, "intent is null at onSendComplete");
        }
    }

    @Override
    public void onPrintResult(int errCode) {
        if(errCode == 0) {
            transactionIds = printTask.getTransactionIds();
        } else if(errCode == 2) {
            notifyResult(2);
        } else if (errCode == 3) {
            notifyResult(8);
        } else {
            notifyResult(1);
        }
    }

    /**
     * Object.wait needs this object's monitor, which synchronized provides; an interrupt ends the
     * wait early without an error.
     */
    public synchronized void pauseFor(long millisec) {
        try {
            wait(millisec);
        } catch (InterruptedException e) {
        }
    }

    /**
     * True only when the array is non-empty and every path exists; null or empty input gives
     * false.
     */
    private boolean allFilesExist(String[] filePaths) {
        boolean result = false;

        if(filePaths != null) {
            for(String filePath : filePaths) {
                File file = new File(filePath);
                if(file.exists() == false) {
                    return result;
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Removes every "_Own" from the product id, or if there is none every "_Generic", then checks
     * each file's extension against it and stops at the first rejection.
     */
    private boolean allFilesSupported(String[] filePaths, MfpInfo mfpInfo) {
        if(filePaths == null || filePaths.length == 0) return false;

        boolean result = false;
        String productId = j.d(mfpInfo.productId);

        if(productId != null) {
            if (productId.contains("_Own")) productId = productId.replace("_Own", "");
            else if (productId.contains("_Generic")) productId = productId.replace("_Generic", "");
        }

        for(String filePath : filePaths) {
            // The extension is the text after the last dot, so "report.pdf" gives "pdf"; a name
            // with no dot gives the whole path, and a path of only dots splits into nothing and
            // fails.
            String[] parts = filePath.split("\\.");
            if(parts.length == 0) return false;

            String ext = parts[parts.length - 1];
            result = k.a(productId, ext);
            if(result == false) return result;
        }

        return result;
    }

    @Override
    public int onGetSetting(ArrayList<Object> all, Object menuObj, int dlgId) {
        int result = super.onGetSetting(all, menuObj, dlgId);

        if(result == 0 && context2 != null) {
            RegisteredMfpDao dao = new RegisteredMfpDao(context2);
            if (dao.getCount() > 0) {
                DeviceInfoFetcher fetcher = new DeviceInfoFetcher(context2, this, dlgId);
                fetcher.start();
            }
        }

        return result;
    }

    @Override
    public void onGetDeviceInfo(int dlgId, int result, int interruptResult, ArrayList<String> account, boolean existUserAuthApplication) {
        if(dlgId == -1) {
            deviceInfoFailed = true;
        }

        if(printSettingAdapter != null && selectedPrintParam != null) {
            MfpSettingInteger directionSetting = selectedPrintParam.getParamPaperDirection();
            if (directionSetting != null && directionSetting.isIsEnable()) {
                printSettingAdapter.setOrientationPrint(true);
            }
        }

        super.onGetDeviceInfo(dlgId, result, interruptResult, account, existUserAuthApplication);
    }

    @Override
    protected void onSettingChanged() {
        if(isCancelled) {
            notifyResult(2);
        } else if(deviceInfoFailed) {
            notifyResult(7);
        } else{
            autoPrintStart();
        }
    }

    @Override
    protected PrintScanSettingListAdapter getCurrentSetting() {
        printSettingAdapter = new PrintSetting(getActivity(), null, null);
        return printSettingAdapter;
    }

    @Override
    protected PrintScanSettingListAdapter getSettingModel() {
        return printSettingAdapter;
    }

    @Override
    protected AbsSettingValue getSettingMenu(int itemId) {
        MfpInfo mfpInfo = mfpInfoLoader.getSelectedMfpInfo();
        if(mActivity != null) {
            return new MfpProductSetting(context2, mfpInfo, itemId);
        } else {
            return null;
        }
    }

    @Override
    public void applyFavoriteDetails(PrintScanFavoriteDetailListData details) {
        // Stored for autoPrintStart's branch with no selected param.
        favoriteDetailData = details;
    }

    @Override
    protected void initViews() {
        // Uses the settingType set in startPrinting.
        applyFavorite(getActivity(), settingType, 0);
    }

    @Override
    public void refreshContent() {
    }

    @Override
    protected PrintScanFavoriteDetailListData getFavoriteData() {
        PrintScanFavoriteDetailListData detailListData = null;
        ArrayList<PrintScanFavoriteDetailData> detailDatas = new ArrayList<PrintScanFavoriteDetailData>();

        if (printSettingAdapter != null) {
            ArrayList<Object> allMenuList = printSettingAdapter.settingList;
            if (allMenuList != null) {
                addMenuItems(allMenuList, detailDatas);

                if (detailDatas.size() > 0) {
                    detailListData = new PrintScanFavoriteDetailListData(detailDatas);
                }
            } else {
                Logger.logError(TAG, "allMenuList is null at getDefaultFavoriteData");
            }
        } else {
            Logger.logError(TAG, "mPrintSettingAdapter is null at getDefaultFavoriteData");
        }

        return detailListData;
    }

    /**
     * Depth-first, so nested items appear in list order at their parent's position; null items are
     * logged and skipped.
     */
    private void addMenuItems(ArrayList<Object> allMenuList, ArrayList<PrintScanFavoriteDetailData> detailDatas) {
        for (Object obj : allMenuList) {
            i.a menuItem = (i.a) obj;
            if(menuItem != null) {
                // type 4 holds a nested list of menu items
                if (menuItem.c == 4) {
                    addMenuItems(menuItem.d, detailDatas);
                } else {
                    detailDatas.add(new PrintScanFavoriteDetailData(menuItem.a, menuItem.g));
                }
            } else {
                Logger.logError(TAG, "menuItem is null at setSettingData2FavoriteDetail");
            }
        }
    }

    private void sendAnalytics(MfpInfo mfpInfo, String[] files) {
        // Nothing is sent unless device info, printParam, the adapter and connection info are all
        // present.
        if (mDeviceInfo != null && printParam != null && printSettingAdapter != null) {
            MFPConnectionInfo connectionInfo = mDeviceInfo.getConnectionInfo();
            if (connectionInfo != null) {
                AppAnalyticsManager.PrintJobSettings settings = new AppAnalyticsManager.PrintJobSettings();
                settings.settings = printExecutor.getAdapterSettings();
                settings.mfpInfo = mfpInfo;
                settings.files = files;
                settings.duplex = connectionInfo.getReadDataType();

                settings.destination = sendFrom;

                // An empty sendFrom falls back to the intent extra; for "Album", copies and pages
                // are filled from the photo kind and direction extras, both defaulting to 0.
                if (TextUtils.isEmpty(sendFrom)) {
                    Intent intent = mActivity.getIntent();
                    if (intent != null) {
                        settings.destination = intent.getStringExtra("extra_print_setting_send_from");

                        if ("Album".equals(settings.destination)) {
                            settings.copies = intent.getIntExtra("extra_print_photo_kind", 0);
                            settings.pages = intent.getIntExtra("extra_print_photo_direction", 0);
                        }
                    }
                }

                AppAnalyticsManager.getInstance().sendPrintSettings(settings);
            }
        }
    }

}
