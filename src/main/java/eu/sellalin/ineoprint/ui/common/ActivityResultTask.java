/*
 * Runnable that hands result code 24 to the activity through accept, then calls end() to finish
 * the task.
 */
package eu.sellalin.ineoprint.ui.common;

/**
 * Sets result code 24 on the activity.
 */
class ActivityResultTask extends PSMRunnable {
	final AbsPrintScanActivity activity;

	ActivityResultTask(AbsPrintScanActivity psmscanactivity) {
		super();
		activity = psmscanactivity;
	}

	@Override
	public void run() {
		activity.accept(new ResultCode(24));
		end();
	}
}
