/*
 * Runs one scan job through a background manager service and collects the files it produces.
 * restoreState must run first: it binds the activity, restores saved fields and registers the
 * completion receiver, and the start methods return early while no activity is set. startLoading
 * stores the scan parameters and starts a connection task. startPendingExecution builds the save
 * path, submits the scan command and records the transaction number and path. onLoadReceived
 * matches the finished job by that path, collects its files, reports the job to
 * JobStatusNotificationService and calls the listener; cancelLoading and deleteTempFiles handle
 * aborts and cleanup.
 */
package eu.sellalin.ineoprint.ui.easyconnect.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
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

/**
 * Registered in restoreState as the receiver's listener, so completion broadcasts arrive in
 * onLoadReceived.
 */
public class ScanLoadController implements ECScanLoadReceiver.LoadReceiverListener
{
	private static final String TAG = ScanLoadController.class.getSimpleName();

	private FragmentActivity activity = null;

	MfpScanParam scanParam = null;
	/**
	 * Set to 0 on restore, 1 once a command is accepted and 2 when a completion broadcast arrives.
	 */
	private int state;

	private ECScanLoadReceiver receiver = null;
	ScanResultListener listener = null;

	/**
	 * Scanned file paths gathered in onLoadReceived; deleteTempFiles deletes and clears them.
	 */
	private ArrayList<String> loadHistory = new ArrayList<String>(); 
	private ArrayList<String> convertedFiles = new ArrayList<String>(); 
	/**
	 * Value returned by the manager on submission; isScanExecuting matches transaction entries
	 * against it.
	 */
	private int transactionId = 0;
	private String reservedFolder = null;
	/**
	 * Path the submitted job writes to; onLoadReceived ignores completions whose recorded path
	 * differs.
	 */
	private String saveFilePath = null;
	/**
	 * Set by cancelLoading and cleared by startLoading.
	 */
	boolean cancelled = false;

	public ScanLoadController(ScanResultListener _listener)
	{
		listener = _listener;
	}

	public interface ScanResultListener
	{
		void onScanLoadResult(int resultCode, int errorCode);
	}

	/**
	 * Restored values use keys prefixed with the simple class name; reservedFolder is taken from
	 * StorageFolders again rather than restored.
	 */
	protected void restoreState(FragmentActivity activity, Bundle savedInstanceState)
	{
		if (activity == null)
		{
			throw new IllegalArgumentException();
		}
		this.activity = activity;

		if (savedInstanceState != null)
		{
			String className = this.getClass().getSimpleName();
			// A bundle lacking these keys yields null lists; deleteTempFiles checks for null
			// before using them.
			loadHistory = savedInstanceState.getStringArrayList(className + "mLoadHistory");
			convertedFiles = savedInstanceState.getStringArrayList(className + "mConvertedFiles");
			transactionId = savedInstanceState.getInt(className + "mTransactionId");
			scanParam = (MfpScanParam) savedInstanceState.getSerializable(className + "mMfpScanParam");
			saveFilePath = savedInstanceState.getString(className + "mReservedPath");
		}

		receiver = new ECScanLoadReceiver();
		receiver.setListener(this);
		// From API 33 the receiver is registered as not exported; older versions instead require
		// senders to hold the package-specific permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, ECScanLoadReceiver.createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, ECScanLoadReceiver.createIntentFilter(),
					activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}

		reservedFolder = StorageFolders.getInstance().getScanTempFolder();
		setState(0);
	}

	protected void onResumeLoad()
	{
		return;
	}

	/**
	 * Pairs with the registration in restoreState; unregistering a receiver that was never
	 * registered throws IllegalArgumentException.
	 */
	protected void unregisterLoadReceiver()
	{
		if (activity != null)
		{
			activity.unregisterReceiver(receiver);
		}
	}

	@Override
	public void onLoadReceived(Context context, Intent intent)
	{
		Logger.logDebug(TAG, "onScanLoadComplete Start");
		// Set before any check, so unrelated or null broadcasts also move the state to 2.
		setState(2);

		if ((context != null) && (intent != null))
		{
			String action = intent.getAction();
			if ("INEOPRINT_BG_ACTION_TRANS_EXCUTE".equals(action))
			{
				BGTransExecResult result = (BGTransExecResult) intent.getSerializableExtra("ACTION_TRANS_EXCUTE_FINISH");
				if (null != result)
				{
					int transaction_no = result.transaction_no;
					// Reads the path that startPendingExecution stored under kind 1 and this
					// transaction number.
					String path = ProhibitCombHelper.getSavedFile(context, 1, transaction_no);

					// Released before the path check, undoing the addInhibitor call made on
					// submission.
					PSMFragmentActivity.removeInhibitor(this);
					// A path that differs from ours means another job finished, so the method
					// returns without notifying.
					if ((saveFilePath != null) && (saveFilePath.equals(path)))
					{
						Logger.logInfo(TAG, "[info] = saveFilePath" + path);
						if (TextUtils.isEmpty(path))
						{
							Logger.logError(TAG, "onScanLoadComplete() Path is empty.");
						}
						else
						{
							int error_code = 0;

							// The first entry of the result list becomes the error code when a
							// command was reported; otherwise it stays 0.
							if (result.cmd_kind.size() > 0)
							{
								error_code = result.result.get(0);
							}
							Logger.logInfo(TAG, "[info] " + "error_code = " + error_code);

							if (error_code == 0)
							{
								// On success, the list returned for the save path's parent folder
								// is appended to loadHistory.
								File targetDir = new File(path).getParentFile();
								jp.co.dalvolor.sdk.util.d fileHandler = new jp.co.dalvolor.sdk.util.d();
								List<String> scanedFileList = fileHandler.a(targetDir);

								for (String fileName : scanedFileList)
								{
									loadHistory.add(fileName);
								}

							}
							else
							{
								Logger.logError(TAG, "onScanLoadComplete() Request error. > error code " + error_code);
								// Any non-zero code also starts a DisconnectTask.
								new DisconnectTask(this).activate(new Void[0]);
							}

							// Sends the completion time, error code and device info to the job
							// status service.
							Intent intentServ = new Intent(context, JobStatusNotificationService.class);
							RequestJobInfo requestJobInfo = new RequestJobInfo();
							requestJobInfo.setJobType("scan_job");
							requestJobInfo.setScanJobCompTime(System.currentTimeMillis());
							requestJobInfo.setScanJobResult(error_code);
							requestJobInfo.setMfpInfo(scanParam.mfpInfo);
							intentServ.putExtra("request_job_info", requestJobInfo);
							context.startService(intentServ);
							// Drops the entry saved for this transaction in startPendingExecution.
							ProhibitCombHelper.removeSavedFile(context, 1, transaction_no);

							if (listener != null)
							{
								// Result code 0 is reported unless scanParam is null or the error
								// code is 2; for example, error 2 gives onScanLoadResult(1, 2) and
								// deletes the collected files.
								if ((scanParam != null) && (error_code != 2))
								{
									listener.onScanLoadResult(0, error_code);
								}
								else
								{
									listener.onScanLoadResult(1, error_code);
									deleteTempFiles();
								}
							}

						}
					}
					else
					{
						return;
					}
				}
			}
		}
		Logger.logDebug(TAG, "onScanLoadComplete End");
	}

	/**
	 * Returns true once the connection task has started, not when the scan succeeds; the Handler
	 * is created on the calling thread, so that thread needs a Looper.
	 */
	protected boolean startLoading(MfpScanParam param, IBGManager bgManager)
	{
		Logger.logDebug(TAG, "doStartLoading Start");
		boolean res = false;
		cancelled = false;
		if (activity == null)
		{
			Logger.logDebug(TAG, "doStartLoading End");
			return res;
		}
		if ((param == null) || (bgManager == null))
		{
			Logger.logError(TAG, "Arguments is null.");
			return res;
		}

		scanParam = param;
		LoadCallback callback = new LoadCallback(this);
		new ProhibitCombHelper.ConnectionTask(callback, bgManager, new Handler()).start(activity);
		res = true;
		Logger.logDebug(TAG, "doStartLoading End");
		return res;
	}

	/**
	 * Submits a single command of kind 101 carrying the scan job and records its transaction on
	 * acceptance.
	 */
	final void startPendingExecution(MfpScanParam param, IBGManager bgManager)
	{
		Logger.logDebug(TAG, "startPendingExecution Start");
		if (activity == null)
		{
			Logger.logDebug(TAG, "doStartLoading End");
			return;
		}

		// This local variable hides the reservedFolder field set in restoreState.
		String reservedFolder = StorageFolders.getInstance().getTimestampedScanFolder();

		StringBuffer saveFilePath;
		if (TextUtils.isEmpty(reservedFolder))
		{
			Logger.logError(TAG, "Failed to create folder.");
			return;
		}

		saveFilePath = new StringBuffer(reservedFolder);
		saveFilePath.append("/ScanFile");
		saveFilePath.append(".");
		// Both formats equal to 131 give "<folder>/ScanFile.pdf"; any other combination gives
		// "<folder>/ScanFile.jpeg".
		if ((131 == param.getFileFormat()) && (131 == param.getTmpFileFormat()))
		{
			saveFilePath.append("pdf");
		}
		else
		{
			saveFilePath.append("jpeg");
		}
		param.setSaveFileName(saveFilePath.toString());

		MfpJob job = new MfpJob();
		job.setJobKind(MfpJob.JobKind.SCAN);
		job.setJobParam(param);

		ArrayList<Command> cmds = new ArrayList<Command>();

		Command cmd = new Command();
		cmd.cmd_kind = 101;
		cmd.mfp_param.setMfpJob(job);
		// the background manager writes the scanned data to the command's save path
		cmd.bg_param.inputdata_savepath = saveFilePath.toString();

		cmds.add(cmd);
		int result = 0;
		// Added before submission and removed on each failure path below, or later in
		// onLoadReceived.
		PSMFragmentActivity.addInhibitor(this);
		try
		{
			// The returned number becomes transactionId; a negative value is treated as a request
			// error.
			result = bgManager.a(cmds);
			transactionId = result;
		}
		catch (RemoteException e)
		{
			Logger.logError(TAG, e.getMessage());
			e.printStackTrace();
			PSMFragmentActivity.removeInhibitor(this);
		}

		if (result >= 0)
		{
			setState(1);

			// Stores the path under kind 1 and the transaction number so onLoadReceived can look
			// it up from the broadcast.
			ProhibitCombHelper.saveFileEntry(activity, 1, result, saveFilePath.toString());
            // this is needed because the local StringBuffer shares the field's name.
            this.saveFilePath = saveFilePath.toString();
		}
		else
		{
			Logger.logError(TAG, "Request error. > result code " + result);
			PSMFragmentActivity.removeInhibitor(this);
		}

		Logger.logDebug(TAG, "doStartLoading End");
	}

	/**
	 * cancelled is set even when nothing is running; the cancel task starts only when
	 * isScanExecuting reports a running scan.
	 */
	protected void cancelLoading(IBGManager bgManager)
	{
		Logger.logDebug(TAG, "cancelLoading Start");
		cancelled = true;
		if (isScanExecuting(bgManager) && (bgManager != null))
		{
			new CancelLoadingTask(this, bgManager).activate(new Void[0]);
		}

		Logger.logDebug(TAG, "cancelLoading End");
	}

	protected ArrayList<String> getLoadHistory()
	{
		return loadHistory;
	}

	/**
	 * Both lists are cleared after deletion whether or not each file could be removed.
	 */
	protected boolean deleteTempFiles()
	{
		boolean result = true;
		boolean deleteResult = false;

		if ((loadHistory != null) && (loadHistory.size() > 0))
		{
			deleteResult = deleteFiles(loadHistory);
			result = result && deleteResult;
			loadHistory.clear();
		}

		if ((convertedFiles != null) && (convertedFiles.size() > 0))
		{
			deleteResult = deleteFiles(convertedFiles);
			result = result && deleteResult;
			convertedFiles.clear();
		}
		return true;
	}

	/**
	 * Returns true if at least one file or folder was deleted. After each file, its parent folder
	 * is removed once empty: with two files in one folder, the folder goes after the second file
	 * is deleted.
	 */
	private boolean deleteFiles(ArrayList<String> fileList)
	{
		boolean result = false;

		if (fileList != null)
		{
			for (String fileName : fileList)
			{
				if (!TextUtils.isEmpty(fileName))
				{
					File file = new File(fileName);

					if (file.exists() && file.isFile())
					{
						boolean temp = file.delete();
						result = result || temp;
						if (!temp)
						{
							Logger.logWarning(TAG, "Failed to delete the file. > " + file.getAbsolutePath());
						}
					}

					File dir = file.getParentFile();
					if (dir != null)
					{
						String[] childList = dir.list();
						if ((childList != null) && (childList.length == 0))
						{
							boolean temp = dir.delete();
							result = result || temp;
							if (!temp)
							{
								Logger.logWarning(TAG, "Failed to delete the folder. > " + dir.getAbsolutePath());
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns true when the manager's a() call returns true, or when an entry whose c list has 101
	 * at index 0 or 1 carries our transactionId in a. An entry whose c list is too short is logged
	 * and skipped, and a RemoteException leaves the result false.
	 */
	private boolean isScanExecuting(IBGManager binder)
	{
		boolean isScanExcute = false;
		boolean scanIsActivated = false;
		List<BGTransList> items = null;
		boolean isScanExecuting = false;

		if (binder != null)
		{
			try
			{
				isScanExcute = binder.a();
				items = new ArrayList<BGTransList>(); 
				binder.b(items);
				for (BGTransList item : items)
				{
					if (item == null)
					{
						continue;
					}
					try
					{
						if (101 == item.c.get(0)
								|| 101 == item.c.get(1))
						{
							if (transactionId != item.a)
							{
								continue;
							}
							scanIsActivated = true;
							break;
						}
					}
					catch (IndexOutOfBoundsException e)
					{
						Logger.logWarning(TAG, "java.lang.IndexOutOfBoundsException.");
					}
				}

				if (!isScanExcute && !scanIsActivated)
				{
					isScanExecuting = false;
				}
				else
				{
					isScanExecuting = true;
				}
				Logger.logInfo(TAG, "isScanExcute = " + isScanExcute);

			}
			catch (RemoteException e)
			{
				e.printStackTrace();
			}
		}
		Logger.logDebug(TAG, "isScanExcute result : " + isScanExecuting);
		return isScanExecuting;
	}

	private void setState(int state)
	{
		this.state = state;
	}
}
