/*
 * Runnable that hands result code 20 to the receiver's activity through accept, then calls end()
 * to finish the task.
 */
package eu.sellalin.ineoprint.ui.common;

/**
 * WIFI on/off
 */
class WifiOnOffTask extends PSMRunnable {
	final AbsPrintScanActivity.WifiOnOffReceiver receiver;

	WifiOnOffTask(AbsPrintScanActivity.WifiOnOffReceiver wifionoffreceiver) {
		super();
		receiver = wifionoffreceiver;
	}

	@Override
	public void run() {
		receiver.activity.accept(new ResultCode(20));
		end();
	}
}
