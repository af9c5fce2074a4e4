/*
 * Runs on its own thread, started by SmbCifsClient.startService, to get the current request to the
 * SMB service. If no service is bound yet, it binds with BIND_AUTO_CREATE and leaves the request
 * to SmbServiceConnection.onServiceConnected. If binding is refused, it fails the request at once
 * through notifyResult. If the service is already bound, it calls processRequest directly on this
 * thread.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import android.content.Context;
import android.content.Intent;

import eu.sellalin.ineoprint.ui.common.PSMThread;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

class ServiceStartTask extends PSMThread {

    final SmbCifsClient client;

    final Intent intent;

    ServiceStartTask(SmbCifsClient client, Intent intent) {
        super();
        this.client = client;
        this.intent = intent;
    }

    @Override
    public void run() {
        SimpleLog.debugLog(SmbCifsClient.KMAPP_TAG, "serviceStart.run In");
        if (SmbCifsClient.smbService == null) {
            boolean ret = SmbCifsClient.context.bindService(intent, SmbCifsClient.serviceConnection, Context.BIND_AUTO_CREATE);
            if (!ret) {
                KMAppException e = new KMAppException("failed binding service");
                SmbCifsClient.currentRequest.error = e;
                SmbCifsClient.notifyResult();
            }
            SimpleLog.debugLog(SmbCifsClient.KMAPP_TAG, "serviceStart bindService() Calld ret:" + ret);

        } else {

            SmbCifsClient.processRequest();
        }
        super.finishThread();
        SimpleLog.debugLog(SmbCifsClient.KMAPP_TAG, "serviceStart.run Out End");
    }

}
