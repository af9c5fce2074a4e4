/*
 * Runnable that asks SmbCifsClient to deliver the pending result only when both a current request
 * and the SMB service are set, and then calls end() whether or not it notified.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

class CreateFolderCallBack extends PSMRunnable {

	final SmbCifsServiceCallback owner;

	CreateFolderCallBack(SmbCifsServiceCallback owner) {
		super();
		this.owner = owner;
	}

	public void run() {
		SimpleLog.debugLog("KMAppSmbCifs", "createFolderCallBack.run In");

		if (SmbCifsClient.currentRequest != null
				&& SmbCifsClient.smbService != null) {
			SmbCifsClient.notifyResult();
		}
		super.end();
		SimpleLog.debugLog("KMAppSmbCifs", "deleteCallBack.run Out End");
	}
}
