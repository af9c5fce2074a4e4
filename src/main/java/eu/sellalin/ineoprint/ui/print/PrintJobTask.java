/*
 * Runs print jobs in the background for a list of image files. onPreExecute broadcasts a start
 * notice and launches a connection check whose callback fills connectionStatus and
 * connectionFinished, and the background thread polls those fields before doing anything. Once
 * connected, each file gets a fresh timestamped output directory and is converted into it by
 * ProhibitCombHelper. The result is wrapped in an MfpJob command and given to the IBGManager. A
 * returned transaction id starts JobStatusNotificationService and clears that file's entry in
 * printedNames. Toasts and error dialogs are posted through handler, and the end of the task is
 * announced by broadcast.
 */
package eu.sellalin.ineoprint.ui.print;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;

import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.jobstatus.JobStatusNotificationService;
import eu.sellalin.ineoprint.ui.jobstatus.RequestJobInfo;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import jp.co.dalvolor.bgmanagerif.Command;
import jp.co.dalvolor.bgmanagerif.IBGManager;
import jp.co.dalvolor.sdk.MfpJob;
import jp.co.dalvolor.sdk.print.MfpPrintParam;

public class PrintJobTask extends PSMAsyncTask {

    private final String TAG = PrintJobTask.class.getSimpleName();

    private Context context;
    private MfpPrintParam printParam;
    private String[] filePaths;
    private IBGManager ibgManager;
    /**
     * The no-argument constructor binds to the looper of the thread that constructs this task, so
     * ShowToastTask and StartErrorTask run there and not on the background thread.
     */
    private Handler handler = new Handler();
    /**
     * Written by ConnectionCallback and read by the polling loop. Because the callback sets
     * connectionStatus before this flag, seeing true here also means the status read next is
     * current.
     */
    volatile boolean connectionFinished = false;
    /**
     * Only RESULT_PENDING stops printing, and an interrupted wait forces this value back.
     */
    int connectionStatus = ProhibitCombHelper.ConnectionTask.RESULT_PENDING;
    /**
     * Read by ShowToastTask and StartErrorTask to host the toast and the error dialog.
     */
    FragmentActivity fragmentActivity;
    /**
     * One output directory per file, indexed like filePaths. An entry is set to null once its job
     * is accepted, and StartErrorTask passes every entry to deleteFolder. Stays null when
     * filePaths is empty.
     */
    String[] printedNames;

    /**
     * Only stores the arguments; no work starts until the task runs.
     */
    public PrintJobTask(Context context, PSMCallback callback,
                        MfpPrintParam printParam, String[] filePaths, IBGManager ibgManager,
                        FragmentActivity fragmentActivity) {
        super();
        Logger.logTrace(TAG);
        this.context = context;
        this.fragmentActivity = fragmentActivity;
        this.printParam = printParam;
        this.filePaths = filePaths;
        this.ibgManager = ibgManager;
        Logger.logNote(TAG);
    }

    @Override
    protected void onPreExecute() {
        Logger.logTrace(TAG);
        super.onPreExecute();

        // The notice carries 1003 here, 1004 from onCancelled and 1005 from finishPrintTask, so a
        // receiver can tell the three points apart.
        Intent intent = PrintAsyncTaskReceiver.createNotifyIntent();
        intent.putExtra("KEY_PARAM01", 1003);
        if (context != null) {
            context.sendBroadcast(intent);
        }

        ConnectionCallback callback = new ConnectionCallback(this);
        // Started before the background work, which polls for the result that ConnectionCallback
        // writes into this task.
        new ProhibitCombHelper.ConnectionTask(callback).start(context);

        Logger.logNote(TAG);
    }

    @Override
    protected Object doInBackground(Object[] param) {
        // Always returns null, which onPostExecute casts to Void.
        return runPrintJobs();
    }

    protected Void runPrintJobs(Void... arg0) {
        Logger.logTrace(TAG);

        // wait until the connection check reports its result
        while (!connectionFinished && !isCancelled()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Logger.logError(TAG, "occured Exception by Thread.sleep");
                e.printStackTrace();
                // An interrupt ends the wait as if the check had failed: the status is forced to
                // RESULT_PENDING, so no file is printed and the toast is posted.
                connectionFinished = true;
                connectionStatus = ProhibitCombHelper.ConnectionTask.RESULT_PENDING;
                break;
            }
        }

        // Cancellation takes precedence, so a cancelled task neither toasts nor prints. Any status
        // other than RESULT_PENDING counts as connected.
        if (!isCancelled() && connectionStatus == ProhibitCombHelper.ConnectionTask.RESULT_PENDING) {
            Logger.logDebug(TAG, "can not connect to MFP. Print Job Cancel");

            // Only posts the toast, and the background method then returns at once.
            showToast(printParam.mfpInfo.ipAddr);
        } else {
            if (!isCancelled()) {
                StringBuffer outputDirPath = null;
                // A length of 0 skips the loop and leaves printedNames null.
                int length = filePaths.length;

                if (length > 0) {
                    printedNames = new String[length];
                }

                // Each iteration handles one file fully, from its directory to its submission,
                // before the next one starts.
                for (int i = 0; i < length; i++) {

                    // makeup directory to output converted file
                    outputDirPath = createOutputDirectory();
                    // Each file gets its own output directory. printedNames records it so
                    // StartErrorTask can delete it, until its job is submitted.
                    if (printedNames != null && printedNames.length > i) {
                        printedNames[i] = outputDirPath.toString();
                    }

                    // make up full path of output file
                    // make up file path
                    StringBuffer convertedFilePath = new StringBuffer(
                            outputDirPath.toString());
                    // make up file name
                    String filePath = filePaths[i]; // ex: /storage/emulated/0/Download/Test.bmp
                    // Stays empty for a null or empty path. Such a path also skips conversion,
                    // keeping resultCnv at 1, and ends in showStartError.
                    String printFileName = "";
                    if (filePath != null && filePath.length() > 0) {
                        String[] filePathArray = filePath.split("/");
                        String fileName = filePathArray[filePathArray.length - 1]; // ex: Test.bmp
                        int indexPoint = fileName.lastIndexOf('.');                // ex: 4

                        String ext;
                        String extractFileName;
                        if (indexPoint == -1) { // ex: fileName is "Test"
                            ext = "";                              // ex: ""
                            extractFileName = fileName;    // ex: "Test"
                        } else if (indexPoint == 0) { // ex: fileName is ".bmp"
                            ext = fileName.substring(indexPoint);           // ex: ".bmp"
                            extractFileName = "";                           // ex: ""
                        } else { // ex: fileName is "Test.bmp"
                            ext = fileName.substring(indexPoint);           // ex: ".bmp"
                            extractFileName = fileName.substring(0, indexPoint); // ex: "Test"
                        }

                        // The job name keeps the source file name with its own extension, even
                        // when ext is switched below.
                        printFileName = fileName;
                        // Image types 1, 2 and 3 force a .jpg output extension, and every other
                        // type keeps the source extension. For example, directory D with Test.bmp
                        // gives D/Test.bmp, or D/Test.jpg when the type is 1 to 3.
                        int fileType = ProhibitCombHelper.getImageType(filePath);
                        switch (fileType) {
                            case 1:
                            case 2:
                            case 3:
                                ext = ".jpg";
                                break;
                            default:
                                break;
                        }
                        // make up full output file path
                        convertedFilePath.append("/").append(extractFileName)
                                .append(ext);
                    }

                    // 1 is the failure value. It is kept for an empty path or returned by the
                    // converter, and either way the file gets a start error instead of a job.
                    int resultCnv = 1;
                    if (filePath != null && filePath.length() > 0) {
                        resultCnv = ProhibitCombHelper.convertImageToJpeg(filePath,
                                convertedFilePath.toString());
                    }

                    // set print parameter
                    if (resultCnv != 1) {

                        // add converted file path
                        String convertedFileName = convertedFilePath.toString();
                        // The printer receives the converted copy, while the job name keeps the
                        // source file name.
                        printParam.setPrintFileName(convertedFileName);
                        printParam.setPrintJobName(printFileName);
                        // A new id is made for each file: the device id followed by 14 hex digits
                        // of UTC time. It also goes into RequestJobInfo as the job result.
                        String jobName = buildJobName(context);
                        printParam.setDriverJobId(jobName);

                        // execute print
                        MfpJob job = new MfpJob();
                        job.setJobKind(MfpJob.JobKind.PRINT);
                        job.setJobParam(printParam);

                        // The job travels inside a single Command in a one-element list.
                        ArrayList<Command> commands = new ArrayList<>();
                        Command command = new Command();
                        command.cmd_kind = 100;
                        command.mfp_param.setMfpJob(job);

                        commands.add(command);

                        // -1 means no transaction. It stays -1 when ibgManager is null or the
                        // remote call throws RemoteException, and any value of 0 or more is taken
                        // as accepted.
                        int transactionId = -1;
                        try {
                            if (ibgManager != null) {
                                transactionId = ibgManager.a(commands);
                            } else {
                                Logger.logError(TAG, "IBGManager is null.");
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                        if (transactionId >= 0) {
                            // The service is started with the job name, file name, MFP info and
                            // transaction id. saveFileEntry then records the converted path under
                            // the same transaction id.
                            Intent serviceIntent = new Intent(context,
                                    JobStatusNotificationService.class);
                            RequestJobInfo requestJobInfo = new RequestJobInfo();
                            requestJobInfo.setJobType("print_job");
                            requestJobInfo.setJobResult(jobName);
                            requestJobInfo.setFileName(printFileName);
                            requestJobInfo.setMfpInfo(printParam.mfpInfo);
                            requestJobInfo.setTransactionId(transactionId);
                            serviceIntent.putExtra("request_job_info", requestJobInfo);
                            context.startService(serviceIntent);
                            ProhibitCombHelper.saveFileEntry(context,
                                    0, transactionId,
                                    convertedFileName);
                            // StartErrorTask reads printedNames when it runs on the handler, not
                            // when it is posted, so an error on a later file also leaves this
                            // directory in place.
                            printedNames[i] = null;
                        } else {
                            // Posted once for each failing file, so several error dialogs can
                            // queue up while the loop moves on to the next file.
                            showStartError();
                        }
                    } else {
                        showStartError();
                    }

                    // Checked only after a file is finished, so a cancel never stops a file
                    // midway.
                    if (isCancelled()) {
                        break;
                    }
                }
            }
            Logger.logNote(TAG);
        }
        return null;
    }

    private void showStartError() {
        handler.post(new StartErrorTask(this));
    }

    private void showToast(String ipAddr) {
        handler.post(new ShowToastTask(this, ipAddr));
    }

    @Override
    protected void onCancelled() {
        Logger.logTrace(TAG);
        super.onCancelled();
        Intent intent = PrintAsyncTaskReceiver.createNotifyIntent();
        intent.putExtra("KEY_PARAM01", 1004);
        if (context != null) {
            context.sendBroadcast(intent);
        }
        Logger.logNote(TAG);
    }

    @Override
    protected void onPostExecute(Object param) {
        // The background result is always null, so value is null.
        Void value = (Void) param;
        finishPrintTask(value);
    }

    protected void finishPrintTask(Void param) {
        Logger.logTrace(TAG);
        super.onPostExecute(param);
        Intent intent = PrintAsyncTaskReceiver.createNotifyIntent();
        intent.putExtra("KEY_PARAM01", 1005);
        if (context != null) {
            context.sendBroadcast(intent);
        }
        Logger.logNote(TAG);
    }

    /**
     * Creates a timestamped output directory, ex: /Print/20110408130445
     */
    private StringBuffer createOutputDirectory() {

        Logger.logTrace(TAG);

        StringBuffer retData = new StringBuffer();

        // kk is the 1 to 24 hour field, so a time in the midnight hour is written with hour 24
        // rather than 00. This uses local time, unlike the UTC in generateJobId.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddkkmmss");
        String dateNow = format.format(new Date());

        // When external storage is not mounted, nothing is created and an empty buffer is
        // returned, so the output path becomes "/" plus the file name.
        if (StorageFolders.getInstance().isExternalStorageMounted()) {
            retData.append(Util.getExternalFilesPath(context)).append("/Print"); // ex:/storage/emulated/0/Print
            retData.append("/");
            retData.append(dateNow); // ex:/storage/emulated/0/Print/20110408130445

            File file = new File(retData.toString());

            // Names have one-second resolution, so files handled within the same second collide.
            // The next free suffix is taken, "(1)" first, then "(2)", and so on.
            if (!file.exists()) {
                file.mkdirs();
            } else { // if same directory exists.
                int count = 1;
                String oldRetData = retData.toString();
                boolean isLoop = true;

                while (isLoop) {
                    StringBuffer numData = new StringBuffer();
                    numData.append("(").append(count).append(")"); // ex: "(1)"
                    oldRetData = retData.toString();
                    File file2 = new File(oldRetData + numData.toString()); // ex:/storage/emulated/0/Print/20110408130445(n)
                    if (file2.exists()) {
                        count++;
                    } else {
                        isLoop = false;
                        retData.append(numData.toString()); // ex:/storage/emulated/0/Print/20110408130445(n)
                        file2.mkdirs();
                    }
                }
            }
        }
        Logger.logInfo(TAG, "retData is [" + retData + "]");
        Logger.logNote(TAG);
        return retData;
    }

    private String buildJobName(Context context) {
        String deviceId = getDeviceId(context);
        String jobName = generateJobId();

        // An empty device id leaves just the 14 hex digits.
        return deviceId + jobName;
    }

    private String generateJobId() {
        Date nowDateTime = new Date();
        // SSSS pads milliseconds to four digits, and every other field has two, so the string is
        // always 14 characters and the fixed substrings below line up.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddHHmmssSSSS");

        // UTC keeps the id independent of the device's time zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String dateStr = simpleDateFormat.format(nowDateTime);

        int month = Integer.valueOf(dateStr.substring(0, 2));
        int day = Integer.valueOf(dateStr.substring(2, 4));
        int hour = Integer.valueOf(dateStr.substring(4, 6));
        int minute = Integer.valueOf(dateStr.substring(6, 8));
        int second = Integer.valueOf(dateStr.substring(8, 10));
        int milisecond = Integer.valueOf(dateStr.substring(10, 14));

        // Each field is re-encoded in fixed-width hex: hour 13 becomes "0d", second 45 becomes
        // "2d" and millisecond 999 becomes "03e7", giving 14 hex digits in all.
        return String.format("%02x%02x%02x%02x%02x%04x", month, day, hour, minute,
                second, milisecond);
    }

    private String getDeviceId(Context context) {
        String deviceId = jp.co.dalvolor.sdk.util.b.a(context);

        // Only the colons are removed from the result of b.a, and null becomes an empty string.
        if (deviceId != null) {
            deviceId = deviceId.replace(":", "");
        }
        else {
            deviceId = "";
        }

        return deviceId;
    }
}
