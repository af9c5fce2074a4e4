/*
 * Runnable base that registers itself with PSMFragmentActivity when constructed; subclasses call
 * end when their work is done to release it.
 */
package eu.sellalin.ineoprint.ui.common;

public abstract class PSMRunnable implements Runnable {
	public PSMRunnable() {
		PSMFragmentActivity.addInhibitor(this);
	}

	public void end() {
		PSMFragmentActivity.removeInhibitor(this);
	}

}
