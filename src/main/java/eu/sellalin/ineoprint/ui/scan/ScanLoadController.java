/*
 * Drives one scan from the UI side. startLoading shows a loading dialog and starts a connection
 * task, and its callback posts back so requestScan can queue a scan command with the background
 * manager and reserve the save path. The receiver registered in attach then calls onTransExecute,
 * which accepts only the completion whose saved file matches that path, records the produced
 * files, notifies the job status service and sends result messages to the event sink. Cancel and
 * status checks run through helper tasks. Most calls do nothing until attach has set the activity,
 * and detach unregisters the receiver attach registered.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.common.ResultCode;
import eu.sellalin.ineoprint.ui.jobstatus.JobStatusNotificationService;
import eu.sellalin.ineoprint.ui.jobstatus.RequestJobInfo;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.dalvolor.bgmanagerif.BGTransExecResult;
import jp.co.dalvolor.bgmanagerif.BGTransList;
import jp.co.dalvolor.bgmanagerif.Command;
import jp.co.dalvolor.bgmanagerif.IBGManager;
import jp.co.dalvolor.sdk.MfpJob;
import jp.co.dalvolor.sdk.scan.MfpScanParam;
import jp.co.dalvolor.sdk.util.d;

public class ScanLoadController implements ScanLoadReceiver.TransExecuteListener {

    /**
     * Also the fragment tag of the loading dialog, which bindFragment checks, and the log tag the
     * helper classes use.
     */
    static final String logTag = ScanLoadController.class.getName();

    FragmentActivity activity = null;
    /**
     * Created with the constructing thread's looper, so LoaderCallback's and dismissLoading's
     * runnables run on the thread that built the controller.
     */
    Handler handler = new Handler();
    /**
     * Set by startLoading, attach or restoreState and saved by saveState; requestScan writes the
     * save file name into it.
     */
    MfpScanParam scanParam = null;
    ScanLoadingDialogFragment loadingDialog = null;
    private ScanLoadReceiver receiver = null;
    private PSMCallback eventSink;
    /**
     * Paths of files produced by completed scans; attach may replace the list with the saved one,
     * and clearHistory deletes the files.
     */
    private ArrayList<String> loadHistory = new ArrayList<String>();
    // source files of a PDF conversion
    private ArrayList<String> convertedFiles = new ArrayList<String>();
    /**
     * The number the manager returned when the scan command was queued; isScanRunning matches
     * queue entries against it.
     */
    private int transactionId = 0;
    /**
     * Scan temp folder read in attach; convertToPdf writes conv.pdf there.
     */
    private String tmpDir = null;
    // save path reserved for the requested scan
    private String savePath = null;
    /**
     * When false, detach deletes the tracked files if the activity is finishing.
     */
    private boolean keepFiles;
    // files restored for registration
    private boolean pendingScan = false;
    /**
     * Set by cancelLoading and cleared by startLoading; LoaderEventRunnable checks it to skip the
     * scan request after a cancel.
     */
    boolean cancelled = false;
    /**
     * Non-null from startLoading until LoaderEventRunnable runs; ScanCheckTask treats it as a
     * running scan.
     */
    ProhibitCombHelper.ConnectionTask activeLoader = null;


    /**
     * eventSink receives the result messages; onTransExecute skips sending them when it is null.
     */
    public ScanLoadController(PSMCallback eventSink) {
        this.eventSink = eventSink;
    }

    /**
     * Binds the activity, restores what saveState wrote under keys prefixed with the simple class
     * name, registers a new receiver and reads the temp folder. Bundle getters return null for
     * absent keys, so the restored lists may be null; clearHistory and deleteFiles accept null
     * lists.
     */
    protected void attach(FragmentActivity value1, Bundle value2) {
        // An activity is required.
        if (value1 == null) throw new IllegalArgumentException();
        // set attached activity
        activity = value1;
        if (null != value2) {
            // restore from saved state
            String key = getClass().getSimpleName();
            loadHistory = value2.getStringArrayList(key + "mLoadHistory");
            convertedFiles = value2.getStringArrayList(key + "mConvertedFiles");
            transactionId = value2.getInt(key + "mTransactionId");
            scanParam = (MfpScanParam) value2.getSerializable(key + "mMfpScanParam");
            savePath = value2.getString(key + "mReservedPath");
        }
        // create receiver
        receiver = new ScanLoadReceiver();
        receiver.setListener(this);
        // register
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later the receiver is registered as not exported. Older versions
            // instead limit senders to those holding a permission named after the package.
            activity.registerReceiver(receiver, ScanLoadReceiver.createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, ScanLoadReceiver.createIntentFilter(),
                    activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        tmpDir = StorageFolders.getInstance().getScanTempFolder();
        // Every attach resets this, so setKeepFiles must be called again after reattaching.
        this.keepFiles = false;
    }

    /**
     * Re-links a loading dialog the fragment manager recreated, recognised by its simple class
     * name and the logTag tag both show methods use, so dismissLoading can reach it again.
     */
    public void bindFragment(Fragment fragment) {
        String fragmentName = fragment.getClass().getSimpleName();
        if (ScanLoadingDialogFragment.class.getSimpleName().equals(fragmentName)) {
            String tag = fragment.getTag();
            if (logTag.equals(tag)) {
                this.loadingDialog = (ScanLoadingDialogFragment)fragment;
            }
        }
    }

    protected void onPause() {
    }

    /**
     * Writes the keys attach reads back, each prefixed with the simple class name.
     */
    protected void saveState(Bundle value1) {
        String key = getClass().getSimpleName();
        value1.putStringArrayList(key + "mLoadHistory", loadHistory);
        value1.putStringArrayList(key + "mConvertedFiles", convertedFiles);
        value1.putInt(key + "mTransactionId", transactionId);
        value1.putSerializable(key + "mMfpScanParam", scanParam);
        value1.putString(key + "mReservedPath", savePath);
    }

    /**
     * Call only after attach, since unregistering a receiver that was never registered throws.
     * Files are deleted only when the activity is finishing and keepFiles is false, so a
     * configuration change keeps them.
     */
    protected void detach() {
        if (null != activity) {
            // unregister
            activity.unregisterReceiver(receiver);
            if (activity.isFinishing()) {
                if (false == keepFiles) {
                    // clear loaded files
                    clearHistory();
                }
            }
        }
    }

    /**
     * A null manager skips the check and leaves the loading dialog as it is.
     */
    protected void checkScanStatus(IBGManager value1) {
        if (null != value1) {
            new ScanCheckTask(this, value1).activate(new Void[] {});
        }
    }

    /**
     * Handles a finished background transaction. The transaction number maps back to a saved file
     * path, and the broadcast is treated as this controller's scan only when that path equals
     * savePath.
     */
    @Override
    public void onTransExecute(Context value1, Intent value2) {
        Logger.logDebug(logTag, "onScanLoadComplete Start");
        if ((value1 != null) && (value2 != null)) {
            if ("INEOPRINT_BG_ACTION_TRANS_EXCUTE".equals(value2.getAction())) {
                // get param
                BGTransExecResult execResult = (BGTransExecResult)value2
                        .getSerializableExtra("ACTION_TRANS_EXCUTE_FINISH");
                if(execResult != null) {
                    int transactionNo = execResult.transaction_no;
                    // Uses the same kind 1 and number that requestScan passed to saveFileEntry, so
                    // this looks for the path recorded there.
                    String saveFilePath = ProhibitCombHelper.getSavedFile(value1, 1, transactionNo);
                    // Removed for any finished transaction before the path check, including one
                    // that belongs to another request.
                    PSMFragmentActivity.removeInhibitor(this);
                    // only the scan requested by this controller
                    if ((null != savePath) && (savePath.equals(saveFilePath))) {
                        dismissLoading();
                        Logger.logInfo(logTag, "[info] = saveFilePath" + saveFilePath);
                        if (TextUtils.isEmpty(saveFilePath)) {
                            // 異常
                            Logger.logError(logTag,
                                    "onScanLoadComplete() Path is empty.");
                        } else {
                            // 結果のエラーコードを取得
                            int errorCode = ((execResult.cmd_kind.size() > 0)
                                    ? execResult.result.get(0) : 0);
                            // errorCode is the first result only when cmd_kind is non-empty,
                            // otherwise 0; for example, one command with result 2 gives 2.
                            Logger.logInfo(logTag, "[info] error_code = " + errorCode);
                            if ( 0 == errorCode) {
                                // Lists the folder holding the save file rather than the file
                                // itself, and adds each path that d's a returns to loadHistory.
                                File file = new File(saveFilePath);
                                file = file.getParentFile();
                                for (String path : new d().a(file)) {
                                    loadHistory.add(path);
                                }
                            } else {
                                Logger.logError(logTag, "onScanLoadComplete() Request error. > error code " + errorCode);
                                // Any non-zero error starts DisconnectTask with the scan target's
                                // mfpInfo in the background.
                                new DisconnectTask(this).activate(new Void[] {});
                            }
                            // notify the job status
                            Intent jobNoiseIntent = new Intent(value1, JobStatusNotificationService.class);
                            // The job status service hears of every matched completion, success or
                            // not, with the time and error code.
                            RequestJobInfo requestInfo = new RequestJobInfo();
                            requestInfo.setJobType("scan_job");
                            requestInfo.setScanJobCompTime(System.currentTimeMillis());
                            requestInfo.setScanJobResult(errorCode);
                            // scanParam must be set here; after recreation attach restores it from
                            // the bundle.
                            requestInfo.setMfpInfo(scanParam.mfpInfo);
                            jobNoiseIntent.putExtra("request_job_info", requestInfo);
                            value1.startService(jobNoiseIntent);
                            // Removes the entry recorded for this transaction once it has been
                            // handled.
                            ProhibitCombHelper.removeSavedFile(value1, 1, transactionNo);
                            if (null != this.eventSink) {
                                // Code 2006 goes first. Error code 2 then shows an error dialog
                                // instead of a 2005 result, and any other code sends 2005 with the
                                // save file name if scanParam is set. For example, errorCode 0
                                // sends 2006 then 2005.
                                ResultCode complete = new ResultCode(2006);
                                this.eventSink.accept(complete);
                                if ((null != this.scanParam) && (2 != errorCode)) {
                                    ScanResultMessage message = new ScanResultMessage(
                                            2005,
                                            this.scanParam.getSaveFileName(),
                                            errorCode);
                                    this.eventSink.accept(message);
                                } else if ((2 == errorCode) && (null != activity)) {
                                    ScanJobErrorDialogFragment dialogFragment =
                                            ScanJobErrorDialogFragment.newInstance(errorCode);
                                    // Showing a dialog can throw once the activity's state is
                                    // saved, so the error is caught and logged.
                                    try {
                                        dialogFragment.show(activity.getSupportFragmentManager(),
                                                ScanJobErrorDialogFragment.class.getSimpleName());
                                    } catch(Exception e) {
                                      Logger.logError(logTag, e.getClass().getName() + " : " + e.getMessage());
                                    }
                                }
                            }
                        }
                    } else {
                        // Broadcasts for other requests leave here without the end log.
                        return;
                    }
                }
            }
        }
        Logger.logDebug(logTag, "onScanLoadComplete End");
    }

    /**
     * Set true to keep tracked files when a finishing activity detaches; attach resets it.
     */
    public void setKeepFiles(boolean value1) {
        this.keepFiles = value1;
    }

    /**
     * Returns true once the connection task has started. It returns false when no activity is
     * attached or either argument is null, and it clears cancelled even in those cases.
     */
    protected boolean startLoading(MfpScanParam value1, IBGManager value2) {
        boolean result = false;
        Logger.logDebug(logTag, "doStartLoading Start");
        this.cancelled = false;
        if (null != activity) {
            if ((value1 == null) || (value2 == null)) {
                // 指定が無い場合は失敗・未実施
                Logger.logError(logTag, "Arguments is null.");
                return result;
            }
            // Stored before connecting so LoaderEventRunnable can use it for the request or for
            // the error message.
            scanParam = value1;
            // show dialog.
            showLoadingDialog();
            // connect, then request the scan
            LoaderCallback callback = new LoaderCallback(this);
            // Held in activeLoader until the callback runs, so status checks meanwhile see a
            // running scan.
            this.activeLoader = new ProhibitCombHelper.ConnectionTask(callback, value2);
            activeLoader.start(activity);
            result = true;
        }
        return result;
    }

    /**
     * Builds one scan command that saves into a new timestamped folder and queues it with the
     * manager. On success it records the path with saveFileEntry under the returned number and in
     * savePath, so onTransExecute can recognise the completion. It returns silently when no
     * activity is attached or the folder cannot be made.
     */
    final void requestScan(MfpScanParam value1, IBGManager value2) {
        int updateCount = 0;
        if (null != activity) {
            // Get a folder to save the files.
            StorageFolders folders = StorageFolders.getInstance();
            String outputFolder = folders.getTimestampedScanFolder();
            if (TextUtils.isEmpty(outputFolder)) {
                // Failed to create a folder.
                Logger.logError(logTag, "Failed to create folder.");
                return;
             } else {
                // create file name, pdf if file format is PDF
                StringBuffer pathName = new StringBuffer(outputFolder);
                pathName.append("/ScanFile");
                pathName.append(".");
                // PDF only when both the file format and the temp format are 131; for example, 131
                // with any other temp format gives ScanFile.jpeg.
                if ((131 == value1.getFileFormat())
                        && (131 == value1.getTmpFileFormat())) {
                    pathName.append("pdf");
                } else {
                    pathName.append("jpeg");
                }
                value1.setSaveFileName(pathName.toString());
                MfpJob job = new MfpJob();
                job.setJobKind(MfpJob.JobKind.SCAN);
                job.setJobParam(value1);
                ArrayList<Command> arrCmd = new ArrayList<Command>();
                Command cmd = new Command();
                cmd.cmd_kind = 101;
                cmd.mfp_param.setMfpJob(job);
                // the background manager writes the scanned data to the command's save path
                cmd.bg_param.inputdata_savepath = pathName.toString();
                arrCmd.add(cmd);
                // Removed again in onTransExecute when a completion broadcast arrives, or below
                // when the request fails.
                PSMFragmentActivity.addInhibitor(this);
                try {
                    // The returned number becomes the transaction id; a negative value is handled
                    // below as a failed request.
                    updateCount = value2.a(arrCmd);
                    this.transactionId = updateCount;
                } catch (RemoteException e) {
                    Logger.logError(logTag, e.getMessage());
                    e.printStackTrace();
                    PSMFragmentActivity.removeInhibitor(this);
                }
                // Zero counts as success. For example, a returned 7 records the path under kind 1
                // and number 7, which onTransExecute looks up when transaction 7 finishes.
                if (updateCount >= 0) {
                   ProhibitCombHelper.saveFileEntry(activity, 1, updateCount, pathName.toString());
                   savePath = pathName.toString();
                } else {
                    Logger.logError(logTag, "Request error. > result code " + updateCount);
                    PSMFragmentActivity.removeInhibitor(this);
                }
             }
        }
        Logger.logDebug(logTag, "doStartLoading End");
    }


    /**
     * Marks the controller cancelled so a pending connection result is dropped. The cancelling
     * dialog and CancelScanTask follow only when isScanRunning reports a scan, which a null
     * manager never does.
     */
    protected void cancelLoading(IBGManager value1) {
        Logger.logDebug(logTag, "cancelLoading Start");
        this.cancelled = true;
        if (isScanRunning(value1)) {
            showCancellingDialog();
            if (null != value1) {
                new CancelScanTask(this, value1).activate(new Void[] {});
            }
        }
        Logger.logDebug(logTag, "cancelLoading End");
    }

    protected MfpScanParam getScanParam() {
        return scanParam;
    }

    /**
     * Returns the live list, so callers that change it also change what clearHistory deletes.
     */
    protected ArrayList<String> getLoadHistory() {
        return loadHistory;
    }

    /**
     * Deletes every file in both lists along with any parent folder left empty, empties the lists,
     * and drops a pending restored scan.
     */
    protected boolean clearHistory() {
        boolean result1 = true;
        boolean result2 = true;
        if ((loadHistory != null) && (loadHistory.size() > 0)) {
            result1 = deleteFiles(loadHistory);
            loadHistory.clear();
        }
        if ((convertedFiles != null) && (convertedFiles.size() > 0)) {
            result2 = deleteFiles(convertedFiles);
            convertedFiles.clear();
        }
        this.pendingScan = false;
        return true;
    }

    /**
     * Deletes the files and their folders once empty.
     * @return true if anything was deleted
     */
    private boolean deleteFiles(ArrayList<String> value1) {
        boolean result = false;
        if (null != value1) {
            for (String path : value1) {
                // not empty
                if (!TextUtils.isEmpty(path)) {
                    File file = new File(path);
                    // A missing file is skipped, but its parent folder is still checked below.
                    if (file.exists()) {
                        if (file.isFile()) {
                            boolean status = false;
                            status = file.delete();
                            if (!status) {
                                Logger.logWarning(logTag, "Failed to delete the file. > " + file.getAbsolutePath());
                            }
                            result |= status;
                        }
                    }
                    // Each file's folder is removed once empty. For example, with two files in one
                    // folder, the first pass leaves one child, so only the second pass removes the
                    // folder.
                    file = file.getParentFile();
                    if (null != file) {
                        String[] children = file.list();
                        if ((null != children) && (0 == children.length)) {
                            boolean status = false;
                            status = file.delete();
                            if (!status) {
                                Logger.logWarning(logTag, "Failed to delete the folder. > " + file.getAbsolutePath());
                            }
                            result |= status;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Passes tmpDir/conv.pdf and the listed paths to d's a, and treats a return of 0 as success.
     * On success the originals move to convertedFiles for later deletion and the list is changed
     * in place to hold only the PDF path. Any other return leaves the list untouched and gives
     * false.
     */
    protected boolean convertToPdf(ArrayList<String> infoList) {
        boolean result = false;
        int converted = 0;
        if (null != infoList) {
            d converter = new d();
            String pdfFileName = tmpDir + "/conv.pdf";
            boolean dirCreated = new File(tmpDir).mkdirs();
            if(!dirCreated){
                Logger.logError(logTag, "### can not create tmp dir for Jpeg2Pdf ###");
            }
            converted = converter.a(pdfFileName, infoList.toArray(new String[0]));
            if (0 == converted) {
                result = true;
                // backup
                if (null != convertedFiles) {
                    convertedFiles.addAll(infoList);
                }
                infoList.clear();
                infoList.add(pdfFileName);
            }
        }
        return result;
    }

    /**
     * Shows a new mode 0 dialog tagged logTag unless a resumed mode 0 dialog already exists; a
     * failing show is logged, not thrown.
     */
    private void showLoadingDialog() {
        if (null != activity) {
            if ((loadingDialog == null)
                    || (!loadingDialog.isResumed())
                    || (0 != loadingDialog.getMode())
                    ) {
                // show dialog
                loadingDialog = ScanLoadingDialogFragment.newInstance(0);
                try {
                    loadingDialog.show(activity.getSupportFragmentManager(), logTag);
                } catch(Exception e) {
                   Logger.logError(logTag, e.getClass().getName() + " : " + e.getMessage());
                }
            }
        }
    }

    private void showCancellingDialog() {
        if (null != activity) {
            if ((loadingDialog == null)
                    || (!loadingDialog.isResumed())
                    || (1 != loadingDialog.getMode())
                    ) {
                // show dialog
                loadingDialog = ScanLoadingDialogFragment.newInstance(1);
                // Not cancelable, so the cancelling dialog stays until dismissLoading runs.
                loadingDialog.setCancelable(false);
                try {
                    loadingDialog.show(activity.getSupportFragmentManager(), logTag);
                } catch(Exception e) {
                    Logger.logError(logTag, e.getClass().getName() + " : " + e.getMessage());
                }
            }
        }
    }


    /**
     * Posted so the dismiss runs on the handler's thread, whichever thread calls this.
     */
    final void dismissLoading() {
        handler.post(new DismissLoadingRunnable(this));
    }

    /**
     * True when the boolean from the manager's a is true, or when the list filled by b holds an
     * entry whose first or second c value is 101 and whose a equals transactionId. For example, c
     * of [5, 101] with a matching a counts. A null manager or a RemoteException gives false.
     */
    final boolean isScanRunning(IBGManager value1) {
        boolean isScanExcute = false;
        try {
            if (null != value1) {
                isScanExcute = value1.a();
                List<BGTransList> tranList = new ArrayList<BGTransList>();
                value1.b(tranList);
                boolean scanQueued = false;
                for (BGTransList data : tranList) {
                    if (null == data) {
                        continue;
                    }
                    try {
                        // 「スキャンの要求内容が格納されているオブジェクトか？」を判定
                        if ((101 == data.c.get(0)
                                || (101 == data.c.get(1)))
                                && transactionId == data.a) {
                            // スキャンの処理中
                            scanQueued = true;
                            break;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        // Entries with too few c values land here and are skipped, unless their
                        // first value already matched 101.
                        Logger.logWarning(logTag, "java.lang.IndexOutOfBoundsException.");
                        continue;
                    }
                }
                Logger.logInfo(logTag, "isScanExcute = " + isScanExcute);
                return scanQueued | isScanExcute;
          }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * Removes empty subfolders of the external files Scan folder, then the scan temp folder.
     * File.delete removes a folder only when it is empty, so a folder with content stays and logs
     * a warning.
     */
    public static void clearOutputFiles(Context value1) {
        File directory = value1.getExternalFilesDir(null);
        if ((null != value1) && (null != directory)) {
            // root
            StringBuffer name = new StringBuffer()
                    .append(directory.getAbsolutePath()).append("/Scan");
            File scanDir = new File(name.toString());
            File[] folders = scanDir.listFiles();
            if (null != folders) {
                // remove empty folders.
                for (File folder : folders) {
                    if (folder.isDirectory()) {
                        if (0 == folder.list().length) {
                            if (!folder.delete()) {
                                Logger.logWarning(logTag, "Failed to remove the output file. " + folder.getAbsolutePath());
                            }
                        }
                    }
                }
            }
            // Delete scan temporary folders.
            StorageFolders obj = StorageFolders.getInstance();
            scanDir = new File(obj.getScanTempFolder());
            if ((scanDir != null) && (scanDir.exists())) {
                if (!scanDir.delete()) {
                    Logger.logWarning(logTag, "Failed to remove the output file. " + scanDir.getAbsolutePath());
                }
            }
        }
    }

    /**
     * Replaces loadHistory and scanParam with earlier results and marks them pending for
     * notifyPendingScan; clearHistory drops the flag.
     */
    public void restoreState(ArrayList<String> value1,
            MfpScanParam value2) {
        this.loadHistory = value1;
        this.scanParam = value2;
        this.pendingScan = true;
    }

    public boolean hasPendingScan() {
        return pendingScan;
    }

    /**
     * Sends a 2005 result with the first restored path and error code 0; it needs a non-null
     * eventSink and a non-empty loadHistory while pending.
     */
    public void notifyPendingScan() {
        if (this.pendingScan) {
            ScanResultMessage message = new ScanResultMessage(
                    2005,
                    this.loadHistory.get(0),
                    0);
            this.eventSink.accept(message);
        }
    }
}
