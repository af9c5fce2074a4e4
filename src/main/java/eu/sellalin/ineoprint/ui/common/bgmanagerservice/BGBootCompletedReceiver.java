package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 *
 * BGManagerServiceの起動実装
 *
 *
 */
public class BGBootCompletedReceiver extends BroadcastReceiver {

	/**
	 * ブロードキャストを受信して、サービス起動
	 *
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.logVerbose("BGBootCompletedReceiver", "BGBootCompletedReceiver.onReceive()Str");

		//BGManagerServiceクラス名を変数に格納
		String startServiceName = BGManagerService.class.getName();
		// The action is not checked, so any broadcast this receiver gets starts the service. The
		// class name becomes the intent action; the component makes the intent explicit.
		DebugLog.logDebug("BGBootCompletedReceiver", "serviceName = " + startServiceName);

		//BGManagerServiceを起動するためのIntentを生成
		Intent StartIntent = new Intent(startServiceName);
		StartIntent.setClass(context, BGManagerService.class);

		//BGManagerServiceを起動
		context.startService(StartIntent);

		DebugLog.logVerbose("BGBootCompletedReceiver", "BGBootCompletedReceiver.onReceive()End");
	}
}
