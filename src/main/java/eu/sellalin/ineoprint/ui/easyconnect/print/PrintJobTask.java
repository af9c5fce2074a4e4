/*
 * Background task that waits for a connection check, then converts each given file and submits it
 * as its own print job through the IBGManager. onPreExecute creates the transaction id list and
 * starts ProhibitCombHelper.ConnectionTask, whose callback sets connectionStatus and
 * connectionDone; printFiles polls that flag before doing any work. For each file it makes a
 * timestamped output folder and converts the file into it. It then gives the job a driver job id
 * built from the device address and a UTC time suffix, submits the job, records its transaction id
 * and starts the job status service. onPostExecute and onCancelled both pass a result code to
 * finish, which may delete unused folders before notifying the listener.
 */
package eu.sellalin.ineoprint.ui.easyconnect.print;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.jobstatus.JobStatusNotificationService;
import eu.sellalin.ineoprint.ui.jobstatus.RequestJobInfo;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.log.ProhibitCombHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import jp.co.dalvolor.bgmanagerif.Command;
import jp.co.dalvolor.bgmanagerif.IBGManager;
import jp.co.dalvolor.sdk.MfpJob;
import jp.co.dalvolor.sdk.print.MfpPrintParam;

public class PrintJobTask extends PSMAsyncTask<String,
		Void, Integer> {
	private static final String TAG = PrintJobTask.class
			.getSimpleName();
	private Context context = null;
	/**
	 * Volatile so the background loop sees the callback's write; connectionStatus is written just
	 * before it and becomes visible with it.
	 */
	volatile boolean connectionDone = false;
	/**
	 * Stays RESULT_PENDING until the connection callback reports, and a pending status after the
	 * wait makes printFiles return 3.
	 */
	int connectionStatus = ProhibitCombHelper.ConnectionTask.RESULT_PENDING;
	private MfpPrintParam printParam; // print parameter
	private String[] filePaths;
	/**
	 * Created in onPreExecute. Its size counts the files submitted so far, which finish uses to
	 * choose which folders to delete.
	 */
	private ArrayList<Integer> transactionIds = null;
	/**
	 * Maps each transaction id returned by the manager to the driver job id sent with that job.
	 */
	private HashMap<Integer, String> driverJobIds = new HashMap<Integer, String>();
	private PrintResultListener listener;
	/**
	 * One folder per input file, indexed the same way as filePaths.
	 */
	private String[] outputDirs;
	private IBGManager bgManager;

	public interface PrintResultListener {
		/**
		 * call as PrintJobTask is completed
		 * @param result the result of command processing (0: ok, 1: error, 2: aborted, 3: no connection to the MFP)
		 */
		public void onPrintResult(int result);
	}

	@Override
	protected Integer doInBackground(String... params) {
		return printFiles(params);
	}

	@Override
	protected void onPostExecute(Integer result) {
		handleResult(result);
	}

	public PrintJobTask(Context context,
                        PrintResultListener listener,
                        MfpPrintParam printParam,
                        String[] filePaths,
                        IBGManager bgManager) {

		this.context = context;
		this.printParam = printParam;
		this.filePaths = filePaths;
		this.bgManager = bgManager;
		this.listener = listener;
	}

	protected Integer printFiles(String... params) {
		// Polls every 100 ms until the connection callback fires or the task is cancelled.
		while (connectionDone == false) {
			if (isCancelled() == true) {
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Logger.logError(TAG,
						"occured Exception by Thread.sleep");
				e.printStackTrace();
				// An interrupt ends the wait with the status forced to pending, which the next
				// check turns into result 3.
				connectionDone = true;
				connectionStatus = ProhibitCombHelper.ConnectionTask.RESULT_PENDING;
			}
		}
		// Only an uncancelled task with a pending status reports 3; a cancelled task falls through
		// to return 2.
		if ((isCancelled() == false) && (connectionStatus == ProhibitCombHelper.ConnectionTask.RESULT_PENDING)) {
			Logger.logDebug(
					TAG,
					"can not connect to MFP. Print Job Cancel");
			return 3;
		}

		if (isCancelled() == false) {
			int num =filePaths.length;
			// With zero files, outputDirs stays null and the loop is skipped, so the result is 0.
			if(num > 0){
				outputDirs = new String[num];
			}
			for(int i = 0 ; i <num ;i++){
				// Files handled within the same second still get separate folders through the
				// numbered suffix in createOutputDir.
				StringBuffer retDir = createOutputDir();
				if(outputDirs != null && outputDirs.length > i){
					outputDirs[i] = retDir.toString();
				}
				String fileName = "";
				StringBuffer ret2Dir = new StringBuffer(retDir.toString());
				String filepath = filePaths[i];
				String outPath = null;
				String ext = "";
				String fileWithoutext = "";

				// an empty file path counts as a conversion error
				int convertRet = 1;
				if(filepath != null && filepath.length() > 0){
					// Example: "/docs/report.pdf" gives fileName "report.pdf", ext ".pdf" and
					// fileWithoutext "report"; ".cfg" gives ext ".cfg" and an empty base; "notes"
					// has no extension.
					String strSplit[] = filepath.split("/");
					int iLen = strSplit.length;

					fileName = strSplit[iLen - 1];
					int index = fileName.lastIndexOf('.');
					if(index == -1){
						ext = "";
						fileWithoutext = fileName;
					}else{
						if(index == 0){
							ext = fileName.substring(index);
							fileWithoutext = "";
						}else{
							ext = fileName.substring(index);
							fileWithoutext = fileName.substring(0, index);
						}
					}

					int imgType = ProhibitCombHelper.getImageType(filepath);

					// images are printed as jpeg
					switch(imgType){
						case 1:
						case 2:
						case 3:
							ext = ".jpg";
							break;
						default:
							break;
					}

					// The output keeps the input's extension unless the image type replaced it,
					// e.g. <folder>/report.pdf, or <folder>/scan.jpg for types 1 to 3.
					ret2Dir.append("/").append(fileWithoutext).append(ext);
					outPath = ret2Dir.toString();
					convertRet = ProhibitCombHelper.convertImageToJpeg(filepath, outPath);

				}

				// A failed conversion or an empty path stops the loop with 1; jobs already
				// submitted for earlier files stay submitted.
				if (convertRet == 1) {
					Logger.logError(TAG, "File Convert Result Error");
					return 1;
				}

				String printFile = outPath;

				// The same printParam object gets a new file name, job name and driver job id on
				// each pass before its job is built.
				printParam.setPrintFileName(printFile);

				// Set jobName
				printParam.setPrintJobName(fileName);

				String driverJobId = createDriverJobId(context);
				printParam.setDriverJobId(driverJobId);

				MfpJob job = new MfpJob();
				job.setJobKind(MfpJob.JobKind.PRINT);
				job.setJobParam(printParam);

				ArrayList<Command> commandList = new ArrayList<Command>();
				Command command = new Command();
				command.cmd_kind = 100;
				command.mfp_param.setMfpJob(job);
				commandList.add(command);

				// do job
				int transactionId = -1;
				try {
					if (bgManager != null) {
						transactionId = bgManager.a(commandList);
					} else {
						Logger.logError(TAG,
								"IBGManager is null.");
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}

				if (transactionId >= 0) {
					// Ids are added in file order, so the list size equals the number of files
					// submitted.
					transactionIds.add(transactionId);
					this.driverJobIds.put(transactionId, driverJobId);
				} else {
					Logger.logError(TAG, "transactionId is not >= 0");
					return 1;
				}

				// start status screen
				if (context != null) {
					Intent intent = new Intent(context, JobStatusNotificationService.class);
					RequestJobInfo requestJobInfo = new RequestJobInfo();
					requestJobInfo.setJobType("print_job");
					requestJobInfo.setJobResult(driverJobId);
					requestJobInfo.setFileName(fileName);
					requestJobInfo.setMfpInfo(printParam.mfpInfo);
					requestJobInfo.setTransactionId(transactionId);
					intent.putExtra("request_job_info", requestJobInfo);
					context.startService(intent);
					ProhibitCombHelper.saveFileEntry(
							context,
							0,
							transactionId,
							outPath);
				}

				// Cancellation is checked only after a file is fully submitted, so a cancel that
				// arrives mid-file still lets that file go out.
				if (isCancelled() == true) {
					return 2;
				}
			}
			return 0;
		}
		return 2;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled task reports 2, and finish keeps every output folder for that code.
		finish(2);
	}

	protected void handleResult(Integer result) {
		super.onPostExecute(result);

		finish(result);
	}
	/**
	 * Output folders of files not yet submitted are deleted only on 1 or 3; folders of submitted
	 * jobs are always kept, since those jobs may still use the converted files.
	 */
	private void finish(Integer result){
		if(result == 1 || result == 3){
			StorageFolders sf = StorageFolders.getInstance();
			if(outputDirs != null){
				int len = outputDirs.length;
				// Example: with 3 files and 1 submitted before an error, folders 1 and 2 are
				// deleted and folder 0 is kept.
				int start = (transactionIds != null) ? transactionIds.size() : 0;
				for(int i =start;i <len ;i++){
					String outdir = outputDirs[i];
					sf.deleteFolder(outdir);
				}
			}
		}
		if(listener != null){
			listener.onPrintResult(result);
		}else{
			Logger.logError(TAG,"mListener is null at onPostExecute");
		}
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Must exist before printFiles runs, because printFiles adds to it without a null check.
		transactionIds = new ArrayList<Integer>();

		ProhibitCombHelper.ConnectionTask.Callback connectionCallback = new TaskEventListener(
				this);
		ProhibitCombHelper.ConnectionTask connectionTask = new ProhibitCombHelper.ConnectionTask(
				connectionCallback);
		// printFiles waits for this task's callback, which arrives through TaskEventListener.
		connectionTask.start(context);
	}

	/**
	 * create output directory
	 * @return	retData	output directory path
	 */
	private StringBuffer createOutputDir(){
		StringBuffer retData = new StringBuffer();
		// kk gives hours 1 to 24, so midnight appears as 24 in the folder name.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddkkmmss");
		Date now = new Date();
		String strDate = simpleDateFormat.format(now);

		StorageFolders sf = StorageFolders.getInstance();
		// Without mounted external storage, the buffer stays empty and printFiles builds output
		// paths as "/" plus the file name.
		if(sf.isExternalStorageMounted()){
			retData.append(Util.getExternalFilesPath(context)).append("/Print");
			retData.append("/");
			retData.append(strDate);

			File dir = new File(retData.toString());
			if(!dir.exists()){
				dir.mkdirs();
			}else{
				// If the stamped folder exists, <stamp>(1), <stamp>(2) and so on are tried, and
				// the first free one is created.
				int bExist = 1;
				int iNum = 1;
				while(bExist != 0){
					StringBuffer tmpNum = new StringBuffer();
					tmpNum.append("("+iNum+")");

					File retExist = new File(retData.toString() + tmpNum.toString());
					if(!retExist.exists()){
						bExist=0;
						retData.append(tmpNum.toString());
						retExist.mkdirs();
					}else{
						iNum++;
					}
				}
			}

		}
		Logger.logInfo(TAG, "retData is ["+retData+"]");
		return retData;
	}

	/**
	 * 	 DriverJobIDの生成
	 *
	 * @return device address + JobIDsuffi
	 */
	private String createDriverJobId(Context context) {
		// The device address without colons, followed by the 14-digit hex time suffix; with no
		// context or no address, only the suffix remains.
		return getDeviceAddress(context) + createJobIdSuffix();
	}

	/**
	 *  [ android ]
	 *    8bit  8bit    8bit     8bit     8bit            16bit
	 *   +------+-------+--------+--------+---------------+
	 *   | 月   | 日   | 時    | 分   | 秒        | millisecond
	 *   +------+-------+--------+--------+---------------+
	 *
	 * @return JobIDsuffi
	 */

	private String createJobIdSuffix() {
		// 現在の時刻設定
		Date date = new Date();
		// simpleDateFormat
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMddHHmmssSSSS");
		// 協定標準時間（GMT）有効化
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// GMTへ変換
		String currentTimeGmt = simpleDateFormat.format(date);

		// 月
		int month = Integer.valueOf(currentTimeGmt.substring(0, 2));
		// 日
		int day = Integer.valueOf(currentTimeGmt.substring(2, 4));
		// 時
		int hour = Integer.valueOf(currentTimeGmt.substring(4, 6));
		// 分
		int min = Integer.valueOf(currentTimeGmt.substring(6, 8));
		// 秒
		int sec = Integer.valueOf(currentTimeGmt.substring(8, 10));
		// ミリ秒
		int millisec = Integer.valueOf(currentTimeGmt.substring(10, 14));

		// Each field is printed in hex, and the SSSS pattern pads milliseconds to four digits.
		// Example: fields 3, 5, 14, 7, 9 and 123 give "03050e0709007b".
		return String.format("%02x%02x%02x%02x%02x%04x", month, day, hour, min, sec, millisec);
	}

	/**
	 * Device address of the terminal, with colons removed
	 * @param context コンテキスト
	 * @return device address, or "" if it is not available
	 */
	private String getDeviceAddress(final Context context) {
		String deviceAddress = "";
		if (context != null) {
			deviceAddress = jp.co.dalvolor.sdk.util.b.a(context);
			if (deviceAddress != null) {
				deviceAddress = deviceAddress.replace(":", "");
			} else {
				deviceAddress = "";
			}
		}
		return deviceAddress;
	}

	/**
	 * returns the transaction ids of the created print jobs
	 */
	public ArrayList<Integer> getTransactionIds() {
		return transactionIds;
	}

	/**
	 * Getter method of driverJobId.
	 * @param id transaction id
	 * @return	driverJobid
	 */
	public String getDriverJobId(int id){
		String retId = null;
		// Returns null for an id this task never recorded or one already removed.
		if(driverJobIds.containsKey(id)){
			retId = driverJobIds.get(id);
		}
		return retId;
	}

	/**
	 * Remove driverJobId information.
	 * @param id	transaction id
	 * @return	true:success false:fail
	 */
	public boolean removeDriverJobId(int id)
	{
		boolean bRet = false;
		// A second removal of the same id returns false.
		if(this.driverJobIds.containsKey(id)){
			this.driverJobIds.remove(id);
			bRet = true;
		}
		return bRet;
	}
}
