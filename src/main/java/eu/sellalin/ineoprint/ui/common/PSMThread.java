package eu.sellalin.ineoprint.ui.common;

public class PSMThread extends Thread {
	@Override
	public synchronized void start() {
		// Registered before the thread starts, so its finishThread cannot come first; subclasses
		// must call finishThread when done.
		PSMFragmentActivity.addInhibitor(this);
		super.start();
	}

	protected void finishThread() {
		PSMFragmentActivity.removeInhibitor(this);
	}

}
