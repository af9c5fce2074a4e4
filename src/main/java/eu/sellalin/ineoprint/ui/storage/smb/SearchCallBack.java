/*
 * Runnable that calls SmbCifsClient.notifyResult() only while a current request and the SMB
 * service are both present, and then ends itself in either case.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

class SearchCallBack extends PSMRunnable {

	final SmbCifsServiceCallback owner;

	SearchCallBack(SmbCifsServiceCallback owner) {
		super();
		this.owner = owner;
	}

	public void run() {
		SimpleLog.debugLog("KMAppSmbCifs", "searchCallBack.run In");

		if (SmbCifsClient.currentRequest != null
				&& SmbCifsClient.smbService != null) {
			SmbCifsClient.notifyResult();
		}
		super.end();
		SimpleLog.debugLog("KMAppSmbCifs", "searchCallBack.run Out End");
	}
}
