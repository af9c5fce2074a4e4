/*
 * Tracks print and scan jobs and posts a system notification with each job's outcome. A print job
 * request that arrives through onStartCommand joins a job list. Its random notification ID sits at
 * the same index in a parallel list. An AlarmManager alarm then hands the whole list, as JSON, to
 * JobStatusExecuteIntentService. Results come back as broadcasts to the response receiver, which
 * notifies, removes finished jobs and arms the next alarm. The cancel and fail receivers prune the
 * same two lists. Scan jobs are notified at once and never polled.
 */
package eu.sellalin.ineoprint.ui.jobstatus;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;

import com.google.gson.Gson;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

import java.util.ArrayList;
import java.util.Random;

public class JobStatusNotificationService extends Service {
	
	private static final String TAG = "JobStatusNotificationService";
	
	public final static String REQUEST_JOB_INFO = "request_job_info";
	public final static String CANCEL_DRIVER_JOB_ID = "cancel_driver_job_id";
	public final static String FAIL_TRANSACTION_ID = "fail_transaction_id";
	/**
	 * Five quick polls followed by 29 slower ones give MAX_COUNT = 34 schedule slots.
	 */
	private final static int MAX_FIRST_COUNT = 5;
	private final static int MAX_SECOND_COUNT = 29;
	private final static int MAX_COUNT = MAX_FIRST_COUNT + MAX_SECOND_COUNT;
	/**
	 * Gaps in milliseconds: 10 seconds for the first phase, one minute for the second.
	 */
	private final static long[] INTERVAL_TIME= {10000, 1 * 60 * 1000};
	protected String mJobResult = "";
	private static final String RESULT_UNKNOWN = "result_unknown";
	private static final String NOTIFICATION_CHANNEL = "job_status";
	private Context mContext;
	/**
	 * Index of the next schedule slot in mIntervalTime; reaching MAX_COUNT ends polling.
	 */
	private int mCount;
	/**
	 * Absolute wall-clock times in epoch milliseconds, one per slot, rebuilt by setCounter.
	 */
	private ArrayList<Long> mIntervalTime;
	/**
	 * Notification IDs kept index-aligned with mRequestJobList, so each removal below takes the
	 * same index from both lists.
	 */
	private ArrayList<Integer> mPrintNotifyID;
	private CancelJobStatusReceiver mCancelReceiver;
	private FailJobStatusReceiver mFailReceiver;
	private ResponseJobStatusReceiver mResponseReceiver;
	private ArrayList<RequestJobInfo> mRequestJobList;
	/**
	 * Latest response, written by the response receiver and read by the two check methods.
	 */
	private ResponseJobInfo mResJobInfo;
	private int mPrintID = 0;

	public final static String ACTION_REQUEST_JOB_STATUS = "eu.sellalin.ineoprint.ui.jobstatus.action_request_job_status";
	public final static String ACTION_CANCEL_JOB_STATUS = "eu.sellalin.ineoprint.ui.jobstatus.action_cancel_job_status";
	public final static String ACTION_FAIL_JOB_STATUS = "eu.sellalin.ineoprint.ui.jobstatus.action_fail_job_status";

	@Override
	public void onCreate() {
		SimpleLog.debugLog(TAG, "onCreate In");
		super.onCreate();

		mContext = this;

		this.mRequestJobList = new ArrayList<>();
		this.mIntervalTime = new ArrayList<>();
		this.mPrintNotifyID = new ArrayList<>();

		this.mResponseReceiver = new ResponseJobStatusReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("eu.sellalin.ineoprint.ui.jobstatus.action_get_job_status");
		registerAppReceiver(this.mResponseReceiver, intentFilter);

		this.mCancelReceiver = new CancelJobStatusReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_CANCEL_JOB_STATUS);
		registerAppReceiver(this.mCancelReceiver, intentFilter);

		this.mFailReceiver = new FailJobStatusReceiver();
		intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_FAIL_JOB_STATUS);
		registerAppReceiver(this.mFailReceiver, intentFilter);

		SimpleLog.debugLog(TAG, "onCreate Out End");
	}

	/**
	 * Keeps the receivers private to the app: on Android 13 and later through
	 * RECEIVER_NOT_EXPORTED, and earlier by requiring senders to hold a package-scoped permission.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		}
	}

	/**
	 * Only a print_job request starts polling, and it restarts the shared schedule from now for
	 * every job in the list. A scan_job is notified immediately from its stored result code and
	 * completion time. A null intent or one without the extra is ignored.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		SimpleLog.debugLog(TAG, "onStartCommand In");
		SimpleLog.debugLog(TAG, "onStartCommand Out End");
		Parcelable parcel = null;

		if (intent != null) {
			parcel = intent.getParcelableExtra(JobStatusNotificationService.REQUEST_JOB_INFO);
		}
		
		if (parcel != null) {
			RequestJobInfo requestJobInfo = (RequestJobInfo) parcel;
			
			if (requestJobInfo.getJobType().equals("print_job")) {
				this.mRequestJobList.add((RequestJobInfo) parcel);
				// A random ID gives each print job its own notification, which later status
				// updates for that job replace.
				this.mPrintID = new Random().nextInt();
				this.mPrintNotifyID.add(this.mPrintID);
				setCounter();
				startPolling();
			} 
			
			else if (requestJobInfo.getJobType().equals("scan_job")) {
				String resultJobInfo = convertScanJobResultInfo(requestJobInfo.getScanJobResult());
				String deviceName = requestJobInfo.getMfpInfo().getOapAbility().d.b;
				ResultJobInfo resultJobInfoObj = new ResultJobInfo(requestJobInfo.getJobType(), resultJobInfo, requestJobInfo.getScanJobCompTime(), null, deviceName);
				int id = new Random().nextInt();
				sendNotify(resultJobInfoObj, id);
				// Stops only when no print job is still being polled, so a scan never ends an
				// active schedule.
				if (this.mRequestJobList.size() == 0) {
					stopSelf();
				}
			}
		}

		return super.onStartCommand(intent, flags, startId); 
	}

	@Override
	public IBinder onBind(Intent intent) {
		SimpleLog.debugLog(TAG, "onBind In");
		SimpleLog.debugLog(TAG, "onBind Out End");
		return null;
	}

	/**
	 * Cancelling the alarm keeps a poll from firing after the service is gone, and each of the
	 * three receivers registered in onCreate is unregistered here.
	 */
	@Override
	public void onDestroy() {

		SimpleLog.debugLog(TAG, "onDestroy In");
		super.onDestroy();

		cancelIntentService();
		unregisterReceiver(this.mResponseReceiver);
		unregisterReceiver(this.mCancelReceiver);
		unregisterReceiver(this.mFailReceiver);

		SimpleLog.debugLog(TAG, "onDestroy Out End");
	}
	
	// Builds the polling schedule: first every 10 seconds, then every minute.
	private void setCounter() {
		SimpleLog.debugLog(TAG, "setCounter In");
		
		this.mIntervalTime.clear();
		this.mCount = 0;
		// Example with start time T: slots at T+10s, T+20s … T+50s, then T+1min, T+2min … T+29min,
		// 34 in all. The second phase also counts from T, so its first slot comes 10 seconds after
		// the fifth quick slot.
		long startTime = System.currentTimeMillis();
		for (int i = 0; i < MAX_FIRST_COUNT; i++) {
			long max = startTime + INTERVAL_TIME[0] * (i + 1);
			this.mIntervalTime.add(max);
		}
		for (int i = 0; i < MAX_SECOND_COUNT; i++) {
			long max = startTime + INTERVAL_TIME[1] * (i + 1);
			this.mIntervalTime.add(max);
		}

		SimpleLog.debugLog(TAG, "setCounter Out End");
	}
	
	/**
	 * Called after each new print job and after each response that asks for another round.
	 */
	private void startPolling() {
		SimpleLog.debugLog(TAG, "startPolling In");
		if (this.mCount == MAX_COUNT || this.mRequestJobList.size() == 0) {
			SimpleLog.debugLog(TAG, "startPolling stopSelf");
			stopSelf();
		} else {
			// Drops any alarm still pending so that only one poll is scheduled at a time.
			cancelIntentService();

			// Example: mCount is 0 and now is T+25s. Slots T+10s and T+20s are past and T+30s is
			// next, so mCount becomes 2, the alarm is set for T+30s and mCount ends at 3. If every
			// remaining slot is past, mCount stays as it was.
			long currentTime = System.currentTimeMillis();

			// Skip schedule slots that already lie in the past
			for (int i = this.mCount; i < MAX_COUNT; i++) {
				if (currentTime < this.mIntervalTime.get(i)) {
					this.mCount = i;
					break;
				}
			}

			startIntentService();
			this.mCount += 1;
			SimpleLog.debugLog(TAG, "startPolling Out End");
		}
	}
	
	/**
	 * The intent carries the full job list as JSON, so each poll asks about every pending job.
	 * Request code -1 and FLAG_UPDATE_CURRENT make this the same PendingIntent that
	 * cancelIntentService matches, with its extras replaced.
	 */
	private void startIntentService() {
		SimpleLog.debugLog(TAG, "startIntentService In");
		Intent intentForService = new Intent(this.mContext, JobStatusExecuteIntentService.class);
		intentForService.putExtra("job_status_info", new Gson().toJson(this.mRequestJobList));
		long interval = this.mIntervalTime.get(this.mCount);
		PendingIntent pendingIntent = PendingIntent.getService(this.mContext, -1, intentForService, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmMgr = (AlarmManager) this.mContext.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device; the alarm fires at the slot time or when the device next
		// wakes.
		alarmMgr.set(AlarmManager.RTC, interval, pendingIntent);
		SimpleLog.debugLog(TAG, "startIntentService Out End");
	}
	
	/**
	 * Builds an intent equal to the scheduled one (extras are not part of the match), so the
	 * cancel hits that alarm.
	 */
	private void cancelIntentService() {
		SimpleLog.debugLog(TAG, "cancelIntentService In");
		Intent intentForService = new Intent(this.mContext, JobStatusExecuteIntentService.class);
		PendingIntent pendingIntent = PendingIntent.getService(this.mContext, -1, intentForService, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmMgr = (AlarmManager) this.mContext.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pendingIntent);
		SimpleLog.debugLog(TAG, "cancelIntentService Out End");
	}
	
	/**
	 * Handles in-progress status. A matching job gets a notification only for a paused, waiting,
	 * error or pending state, and it stays in the list to be polled again.
	 */
	private void checkJobListResult() {
		SimpleLog.debugLog(TAG, "checkJobListResult In");
		int listSize = this.mRequestJobList.size(); 
		for (int i = 0; i < listSize; i++) {
			// A request's jobResult field holds the value compared with the response's driver job
			// ID.
			if (this.mRequestJobList.get(i).getJobResult().equals(this.mResJobInfo.getDriverJobID())) {
				String manageResultInfo = convertStatus(this.mResJobInfo.getJobResult());
				if (!manageResultInfo.equals(RESULT_UNKNOWN)) {
					ResultJobInfo resultJobInfo = new ResultJobInfo(this.mRequestJobList.get(i).getJobType(), manageResultInfo, this.mResJobInfo.getJobCompTime(), this.mRequestJobList.get(i).getFileName(), null);
					sendNotify(resultJobInfo, this.mPrintNotifyID.get(i));
				}
			}
		}
		SimpleLog.debugLog(TAG, "checkJobListResult Out End");
	}
	
	/**
	 * Handles final results. A job with an end, abnormal end, user-cancelled or delete status is
	 * notified and dropped from both lists. Walking backwards keeps the indexes of unvisited
	 * entries valid after a removal.
	 */
	private void checkJobHistoryResult() {
		SimpleLog.debugLog(TAG, "checkJobHistoryResult In");
		int listSize = this.mRequestJobList.size(); 
		for (int i = listSize - 1; i >= 0; i--) {
			if (this.mRequestJobList.get(i).getJobResult().equals(this.mResJobInfo.getDriverJobID())) {
				String manageResultInfo = convertResult(this.mResJobInfo.getJobResult());
				if (!manageResultInfo.equals(RESULT_UNKNOWN)) {
					ResultJobInfo resultJobInfo = new ResultJobInfo(this.mRequestJobList.get(i).getJobType(), manageResultInfo, this.mResJobInfo.getJobCompTime(), this.mRequestJobList.get(i).getFileName(), null);
					sendNotify(resultJobInfo, this.mPrintNotifyID.get(i));
					this.mRequestJobList.remove(this.mRequestJobList.get(i));
					this.mPrintNotifyID.remove(i);
				}
			}
		}
		SimpleLog.debugLog(TAG, "checkJobHistoryResult Out End");
	}
	
	/**
	 * Returns RESULT_UNKNOWN for null or any other status, which callers treat as nothing to
	 * report.
	 */
	private String convertStatus(String status) {
		SimpleLog.debugLog(TAG, "convertStatus In");
		String resultInfo = RESULT_UNKNOWN;
		
		Resources resource = getResources();
		
		SimpleLog.debugLog(TAG, "status is " + status);
		
		if (status != null) {
			if (status.equals("PausePrinting") || status.equals("WaitPrinting") 
				|| status.equals("ErrorPrinting") || status.equals("PendPrinting")) {
				resultInfo = resource.getString(R.string.job_status_stop_message);
			} 
			SimpleLog.debugLog(TAG, "convertStatus Out End");
		}
		return resultInfo;
	}
	
	/**
	 * Same contract as convertStatus, for finished-job states; the three end states share one
	 * message.
	 */
	private String convertResult(String status) {
		SimpleLog.debugLog(TAG, "convertResult In");
		String resultInfo = RESULT_UNKNOWN;
		
		Resources resource = getResources();
		
		SimpleLog.debugLog(TAG, "status is " + status);
		
		if (status != null) {
			if (status.equals("End") || status.equals("AbnormalEnd") 
				|| status.equals("UserCanceled")) {
				resultInfo = resource.getString(R.string.job_status_end_message);
			} else if (status.equals("Delete")) {
				resultInfo = resource.getString(R.string.job_status_delete_message);
			} 
			SimpleLog.debugLog(TAG, "convertResult Out End");
		}
		return resultInfo;
	}

	/**
	 * Codes 0 and 2 map to the end message, the listed negative codes to the stop message, and any
	 * other code to the failure message, so a string is always returned.
	 */
	private String convertScanJobResultInfo(int errorCode) {

		SimpleLog.debugLog(TAG, "convertScanJobResultInfo In");

		Resources resource = getResources();

		SimpleLog.debugLog(TAG, "errorCode is " + errorCode);

		String resultInfo = null;
		switch (errorCode) {
		case 0:
		case 2:
			resultInfo = resource.getString(R.string.job_status_end_message);
			break;

		case -1:
		case -2:
		case -4:
		case -5:
		case -6:
		case -1002:
			resultInfo = resource.getString(R.string.job_status_stop_message);
			break;

		default:
			resultInfo = resource.getString(R.string.job_status_failuer_message);
			break;
		}
		SimpleLog.debugLog(TAG, "convertScanJobResultInfo Out End");
		return resultInfo;
	}

	/**
	 * Reusing a job's id replaces its earlier notification instead of stacking a new one.
	 */
	private void sendNotify(ResultJobInfo resultJobInfo, int id) {
		SimpleLog.debugLog(TAG, "sendNotify In");
		NotificationManager notificationMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android 8 a notification is shown only on a channel
			notificationMgr.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					getString(R.string.print_start_print_dialog_title), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(getApplicationContext());
		}
		Notification notif;
		// An intent with no action or component serves as the tap target; FLAG_AUTO_CANCEL below
		// then clears the notification when tapped.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
		builder.setContentTitle(resultJobInfo.getJobResult());
		builder.setWhen(resultJobInfo.getJobCompTime());
		builder.setContentIntent(pendingIntent);

		// Print notifications show the file name and scan ones show the device name.
		if (resultJobInfo.getJobType().equals("print_job")) {
			builder.setContentText(resultJobInfo.getFileName());
			builder.setSmallIcon(R.drawable.list_icon_print);
		} else {
			builder.setContentText(resultJobInfo.getDeviceName());
			builder.setSmallIcon(R.drawable.list_icon_scan);
		}

		// build() exists only from API 16; older versions use getNotification.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			notif = builder.getNotification();
		} else {
			notif = builder.build();
		}

		// The assignment replaces any flags the builder set rather than adding to them.
		notif.flags = Notification.FLAG_AUTO_CANCEL;

		notificationMgr.notify(id, notif);
		
		SimpleLog.debugLog(TAG, "sendNotify Out End");
	}
	
	/**
	 * Request item 1 routes to the in-progress check and 2 to the final-result check; other values
	 * notify nothing. The next poll is armed only when isResponse() is true.
	 */
	class ResponseJobStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			SimpleLog.debugLog(TAG, "ResponseJobStatusBroadcastReceiver In");
			
			Parcelable parcel = null;
			
			if (intent != null) {
				parcel = intent.getParcelableExtra("job_status_response");
			}
			
			if (parcel != null) {
				JobStatusNotificationService.this.mResJobInfo = (ResponseJobInfo) parcel;
				if (JobStatusNotificationService.this.mResJobInfo.getRequestItem() == 1) {
					checkJobListResult();
				} else if (JobStatusNotificationService.this.mResJobInfo.getRequestItem() == 2) {
					checkJobHistoryResult();
				}
				if (JobStatusNotificationService.this.mResJobInfo.isResponse()) {
					SimpleLog.debugLog(TAG, "ResponseJobStatusBroadcastReceiver startPolling");
					startPolling();
				}
			}
			
			SimpleLog.debugLog(TAG, "ResponseJobStatusBroadcastReceiver Out End");
		}
	}
	
	/**
	 * Drops every matching job without a notification, and a null or empty ID is ignored. The
	 * alarm is left in place; startPolling stops the service when it next finds the list empty.
	 */
	class CancelJobStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			SimpleLog.debugLog(TAG, "CancelJobStatusBroadcastReceiver In");
			
			String cancelDriverJobID = null;
			
			if (intent != null) {
				cancelDriverJobID = intent.getStringExtra(JobStatusNotificationService.CANCEL_DRIVER_JOB_ID);
			}
			
			if (cancelDriverJobID != null && !cancelDriverJobID.equals("")) {
				int listSize = JobStatusNotificationService.this.mRequestJobList.size(); 
				for (int i = listSize - 1; i >= 0; i--) {
					if (JobStatusNotificationService.this.mRequestJobList.get(i).getJobResult().equals(cancelDriverJobID)) {
						JobStatusNotificationService.this.mRequestJobList.remove(i);
						JobStatusNotificationService.this.mPrintNotifyID.remove(i);
					}
				}
			}
			
			SimpleLog.debugLog(TAG, "CancelJobStatusBroadcastReceiver Out End");
		}
	}

	/**
	 * -1 is also the missing-extra default, so a transaction ID of -1 is never matched. Each
	 * matching job gets a failure notification stamped with the current time and is removed from
	 * both lists.
	 */
	class FailJobStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			SimpleLog.debugLog(TAG, "FailJobStatusBroadcastReceiver In");

			int failTransactionId = -1;

			if (intent != null) {
				failTransactionId = intent.getIntExtra(JobStatusNotificationService.FAIL_TRANSACTION_ID, -1);
			}

			if (failTransactionId != -1) {
				for (int i = JobStatusNotificationService.this.mRequestJobList.size() - 1; i >= 0; i--) {
					if (JobStatusNotificationService.this.mRequestJobList.get(i).getTransactionId() == failTransactionId) {
						Resources resource = JobStatusNotificationService.this.getResources();
						String resultInfo = resource.getString(R.string.job_status_failuer_message);
						ResultJobInfo resultJobInfo = new ResultJobInfo(JobStatusNotificationService.this.mRequestJobList.get(i).getJobType(), resultInfo, System.currentTimeMillis(), JobStatusNotificationService.this.mRequestJobList.get(i).getFileName(), null);
						sendNotify(resultJobInfo, JobStatusNotificationService.this.mPrintNotifyID.get(i));
						JobStatusNotificationService.this.mRequestJobList.remove(i);
						JobStatusNotificationService.this.mPrintNotifyID.remove(i);
					}
				}
			}

			SimpleLog.debugLog(TAG, "FailJobStatusBroadcastReceiver Out End");
		}
	}
}
