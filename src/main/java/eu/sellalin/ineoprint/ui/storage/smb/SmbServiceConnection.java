/*
 * Receives bind events for SmbCifsClient's shared connection. On connect it wraps the binder as
 * ISmbService, stores it in SmbCifsClient.smbService and runs the pending request with
 * processRequest. On disconnect it clears smbService, so the next request binds again and the wait
 * loop in disconnectService can end.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.smb.service.ISmbService;

final class SmbServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        SimpleLog.debugLog(SmbCifsClient.KMAPP_TAG, "onServiceConnected In");
        SmbCifsClient.smbService = ISmbService.Stub.asInterface(service);
        if (SmbCifsClient.smbService != null)
            SmbCifsClient.processRequest();
        SimpleLog.debugLog(SmbCifsClient.KMAPP_TAG, "onServiceConnected Out End");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        SimpleLog.debugLog(SmbCifsClient.KMAPP_TAG, "onServiceDisconnected In");
        SmbCifsClient.smbService = null;
        SimpleLog.debugLog(SmbCifsClient.KMAPP_TAG, "onServiceDisconnected Out End");
    }
}
