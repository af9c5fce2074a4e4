/*
 * Connects the activity to the background manager service. On connect it stores the interface
 * obtained from the binder in activity.bgManager before calling onLayoutReady, so that method runs
 * with the field already set. On disconnect the field is reset to null.
 */
package eu.sellalin.ineoprint.ui.common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.co.dalvolor.bgmanagerif.IBGManager;

/**
 * MFP连接处理
 */
class PrintServiceConnection implements ServiceConnection {

	final AbsPrintScanActivity activity;

	PrintServiceConnection(AbsPrintScanActivity mfpactivity) {
		super();
		activity = mfpactivity;
	}

	public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
		activity.bgManager = IBGManager.Stub.a(ibinder);
		//处理MFP连接之后操作
		activity.onLayoutReady();
	}

	public void onServiceDisconnected(ComponentName componentname) {
		activity.bgManager = null;
	}
}
