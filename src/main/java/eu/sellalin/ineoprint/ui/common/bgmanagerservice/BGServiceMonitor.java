package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 *
 * BGManagerServiceの監視・再起動実装
 *
 *
 */
public class BGServiceMonitor extends BroadcastReceiver {

	/**
	 * ブロードキャスト受信時処理
	 *
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.logVerbose("BGServiceMonitor", "BGServiceMonitor.onReceive()Str");

		// サービスを再起動
		startServiceIfStopped(context);

		DebugLog.logVerbose("BGServiceMonitor", "BGServiceMonitor.onReceive()End");
	}

	/**
	 * サービスの実行状態判定
	 *
	 * @param context
	 * @param className
	 * @return
	 */
	private static boolean isServiceRunning(Context context, String className) {

		// A service counts as running only if an entry has the exact class name and a non-zero
		// pid.
		boolean ret = false;

		DebugLog.logVerbose("BGServiceMonitor", "BGServiceMonitor.isServiceRunning()Str");

		//現在実行しているプロセス情報を取得
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE puts no limit on the number of entries returned.
		List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);

		for (int i = 0; i < services.size(); i++) {

			//プロセスIDを取得
			int PID = services.get(i).pid;

			//プロセス名を判定（BGManagerServiceを指す場合を読み込み
			if (services.get(i).service.getClassName().equals(className)) {
				// An entry with pid 0 has no process, so it is treated as stopped and the service
				// is started again.
				if (PID != 0) {
					ret = true;
				}
			}
		}

		DebugLog.logVerbose("BGServiceMonitor", "BGServiceMonitor.isServiceRunning()End");
		return ret;
	}

	/**
	 * サービス起動、又は再起動
	 *
	 * @param context
	 */
	public static void startServiceIfStopped(Context context) {

		//サービスで動作しているかを判定
		if (!isServiceRunning(context, "eu.sellalin.ineoprint.ui.common.bgmanagerservice.BGManagerService")) {

			//サービス名を取得
			String startServiceName = BGManagerService.class.getName();
			// The name checked above is a fixed string. It must match BGManagerService's fully
			// qualified name, or the service is never seen as running and is started on every
			// broadcast.
			DebugLog.logDebug("BGServiceMonitor", "serviceName = " + startServiceName);

			//バックグランドサービスを再開するためのIntentを生成
			Intent startIntent = new Intent(startServiceName);
			// setAction replaces the class-name action given to the constructor, so the intent
			// carries only the restart action; the component makes it explicit.
			startIntent.setAction("INEOPRINT_BG_ACTION_RESTART");
			startIntent.setClass(context, BGManagerService.class);

			DebugLog.logDebug("BGServiceMonitor", "start BGManagerService!");

			context.startService(startIntent);
		}
	}

}
