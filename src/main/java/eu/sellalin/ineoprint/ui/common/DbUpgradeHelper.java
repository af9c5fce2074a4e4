/*
 * Runs the printer database upgrade and update flow for a host activity, showing progress dialog
 * 99 and notifying a listener when the flow finishes. startDbCheck registers a receiver for Wi-Fi
 * state changes and two end actions. On first creation it then asks PrinterDatabase whether an
 * upgrade is needed, showing the dialog if so and notifying the listener at once if not.
 * showDialog(99) reaches createDialog only if the activity's onCreateDialog forwards to it.
 * startUpdate and stopUpdate set whether Wi-Fi reconnects rerun runDbUpdate. The receiver clears
 * the dialog on each end broadcast, then reruns the update or notifies the listener.
 * unregisterReceiver pairs with startDbCheck.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.c.database.DatabaseUpgradeHelper;
import eu.sellalin.ineoprint.ui.c.database.DbUpgradeTask;
import eu.sellalin.ineoprint.ui.c.database.PrinterDatabase;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.Logger;

/**
* MFP数据库更新Helper类
* 1、在WIFI网络变化之后操作，更新MFP数据库
* 2、在MFP数据库更新完毕后，通知listener DB 已经被更新
*/
public class DbUpgradeHelper {
	static private final String logTag = DbUpgradeHelper.class.getName();

	private Activity             activity = null;     //父Activity，实用dialog管理
	private DbUpdateReceiver     receiver = null;     //接收WIFI网络变化
	private DbUpdateListener     listener = null;     //用于更新完成之后通知
	private ProgressDialog       progressDialog = null;   //等待Dialog
	/**
	 * Starts false, so Wi-Fi changes that arrive before startUpdate trigger no update.
	 */
	private boolean              updating = false;        //更新状态

	/**
	* 通知MFP数据库更新完成
	*/
	public interface DbUpdateListener {
		/**
		* 数据库更新完成
		*/
		void onDbUpdateFinished();
	}

	public DbUpgradeHelper(Activity activity, DbUpdateListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * MFP data database upgrade
	 * 
	 * @param savedInstanceState
	 */
	public void startDbCheck(Bundle savedInstanceState) {
		    // Registration happens even when savedInstanceState is non-null, so a recreated
		    // activity still receives Wi-Fi and end broadcasts.
		    receiver = new DbUpdateReceiver();

		    IntentFilter filter = new IntentFilter("android.net.wifi.STATE_CHANGE");
		    filter.addAction("ACTION_DB_UPGRADE_END");
		    filter.addAction("ACTION_DB_UPDATE_END");
		    // From API 33 a dynamic receiver must declare its export state, and
		    // RECEIVER_NOT_EXPORTED limits it to the app's own broadcasts. Older versions restrict
		    // senders with a package-named permission instead.
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		        activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		    } else {
		        activity.registerReceiver(receiver, filter, activity.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
		    }
		        
		        
		    // 数据库升级逻辑
		    if (savedInstanceState == null)
		    {
		        PrinterDatabase mDatabase = new PrinterDatabase(activity);
		        boolean needDbUpgraded = mDatabase.upgradePrinterDb();
		        if(needDbUpgraded)
		        {
		            try
		            {
		                // If showing the dialog throws, the exception is logged and swallowed, and
		                // the listener is not notified on this path.
		                activity.showDialog(99);
		            }
		            catch (Exception e)
		            {
		                Logger.logError(logTag, "onCreate()" + e.getClass() + " : " + e.getMessage());
		            }
		        }
		        else
		        {
		            if(listener != null)
		            {
		                listener.onDbUpdateFinished();
		            }
		        } 
		    }
	}

	/**
	* 启动MFP数据库更新流程
	*/
	public void startUpdate() {
		// The first pass runs whether or not updating is true; the flag gates only later passes
		// triggered by Wi-Fi.
		runDbUpdate();
		updating = true;
	}

	/**
	* 停止数据库更新流程
	*/
	public void stopUpdate() {
		updating = false;
	}

	/**
	 * Must follow startDbCheck; Android throws IllegalArgumentException for a receiver that is not
	 * registered.
	 */
	public void unregisterReceiver(){
	    activity.unregisterReceiver(receiver);
	}


	/**
	 * Returns null for any id other than 99. setCancelable(false) stops the back key from
	 * dismissing the dialog while work runs.
	 */
	public Dialog createDialog(int dialogId) {
        Logger.logDebug(logTag, "onCreateDialog > id=" + dialogId);

        Dialog dialog = null;
		switch (dialogId) {
		case 99:
        	    progressDialog = new ProgressDialog(activity);
        	    progressDialog.setMessage(activity.getString(R.string.upgrade_databases_dialog_message));
        	    progressDialog.setCancelable(false);
            dialog = progressDialog;
            break;
		}

		return dialog;
	}

    /**
    * 更新MFP数据库
    */
    private void runDbUpdate() {

		Logger.logTrace(logTag);

		try {

			// When the database is incomplete, the dialog is shown and a DbUpgradeTask is
			// activated; the receiver's end actions handle what follows.
			boolean doUpdate = DatabaseUpgradeHelper.isIncompleteMfpDatabase2(activity);
			
			if (doUpdate) {
			    
                activity.showDialog(99);
                
			    
				DbUpgradeTask task = new DbUpgradeTask(activity);
				task.activate();
			} else {
				int state = DatabaseUpgradeHelper.getUpgradeStatus(activity);
				Logger.logDebug(logTag, "state=" + state);

				// With nothing to update, a pending or failed status removes dialog 99 so it does
				// not stay on screen.
				if ((state == DatabaseUpgradeHelper.STATUS_PENDING) || (state == DatabaseUpgradeHelper.STATUS_FAILED)) {
				    activity.removeDialog(99);
				}
			}
		} catch (Exception e) {
			Logger.logError(logTag, "doUpdate()" + e.getClass() + " : " + e.getMessage());
		}

        Logger.logNote(logTag);
	}

	/**
	* 接收WIFI网络变化，以及数据库更新完成广播
	*/
	class DbUpdateReceiver extends BroadcastReceiver {

		/**
		* 触发Action：<br>
		* 
		* 1、WIFI网络发生变化：检查如果WIFI连接上，则触发进行数据库更新<br>
		* 2、通知MFP数据库更新完成
		*/
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Reruns the update only when the network type name is "WIFI", the device is connected
			// and startUpdate has set updating.
			if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {
				NetworkInfo nInfo = intent.getParcelableExtra("networkInfo");
				if ("WIFI".equals(nInfo.getTypeName())) {
					if (AppUtility.isNetworkConnected(arg0) && updating) {
						runDbUpdate();		
					}
				}
			} else if ("ACTION_DB_UPGRADE_END".equals(intent.getAction())) {
			    Logger.logDebug(logTag, "Action=ACTION_DB_UPGRADE_END");
			    try
			    {
    				if (activity != null) {
                        activity.removeDialog(99);
    					if (DatabaseUpgradeHelper.isIncompleteMfpDatabase2(activity)) {
    						runDbUpdate();
    					} else if (listener != null) {
    					    listener.onDbUpdateFinished();
    					}
    				}
			    }
			    catch (Exception e)
			    {
			        Logger.logError(logTag, "onReceive()" + e.getClass() + " : " + e.getMessage());
			    }
			} else if ("ACTION_DB_UPDATE_END".equals(intent.getAction())) {
			    Logger.logDebug(logTag, "Action=ACTION_DB_UPDATE_END");
			    try
			    {
    				if (activity != null) {
                        activity.removeDialog(99);
    				}
                    if (listener != null) {
                        listener.onDbUpdateFinished();
                    }
			    }
			    catch (Exception e)
			    {
			        Logger.logError(logTag, "onReceive()" + e.getClass() + " : " + e.getMessage());
			    }
			}
		}
	}
}
