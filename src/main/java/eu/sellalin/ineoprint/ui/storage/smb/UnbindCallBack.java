/*
 * Runnable that kills the process whose id was given at construction. After that it delivers the
 * pending result only when SmbCifsClient's cancel flag is set, without checking for a current
 * request or service, and then calls end().
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

class UnbindCallBack extends PSMRunnable {

	final SmbCifsServiceCallback owner;
	final int pid;

	UnbindCallBack(SmbCifsServiceCallback owner, int pid) {
		super();
		this.owner = owner;
		this.pid = pid;
	}

	public void run() {
		SimpleLog.debugLog("KMAppSmbCifs", "unbindCallBack.run In");
		SimpleLog.debugLog("KMAppSmbCifs", "killProcess()Call pid = " + pid);
		android.os.Process.killProcess(pid);
		SimpleLog.debugLog("KMAppSmbCifs", "killProcess()Calld");
		if (SmbCifsClient.cancelFlag) {
			SmbCifsClient.notifyResult();
		}
		super.end();
		SimpleLog.debugLog("KMAppSmbCifs", "unbindCallBack.run Out End");
	}
}
