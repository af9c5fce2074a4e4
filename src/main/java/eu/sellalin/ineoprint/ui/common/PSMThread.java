package eu.sellalin.ineoprint.ui.common;

public class PSMThread extends Thread {
	@Override
	public synchronized void start() {
		super.start();
		// Registered only after the thread starts; subclasses must call finishThread when done.
		PSMFragmentActivity.addInhibitor(this);
	}

	protected void finishThread() {
		PSMFragmentActivity.removeInhibitor(this);
	}

}
