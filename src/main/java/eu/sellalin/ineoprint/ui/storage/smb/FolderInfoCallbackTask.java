/*
 * Ends a folder-list request by calling SmbCifsClient.notifyResult with whatever fileList and
 * error currentRequest already holds, only while a request is current and the service is bound;
 * notifyResult then clears the request.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

class FolderInfoCallbackTask extends PSMRunnable {

    final SmbCifsServiceCallback callback;

    FolderInfoCallbackTask(SmbCifsServiceCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        SimpleLog.debugLog(SmbCifsClient.KMAPP_TAG, "getFolderInfoCallBack.run In");
        if (SmbCifsClient.currentRequest != null && SmbCifsClient.smbService != null) {
            SmbCifsClient.notifyResult();
        }
        super.end();
        SimpleLog.debugLog(SmbCifsClient.KMAPP_TAG, "getFolderInfoCallBack.run Out End");
    }
}
