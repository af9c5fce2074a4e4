/*
 * Unbinds the shared service connection when posted after a cancel, but only while a request is
 * current and the service is bound.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;

final class ServiceUnbindTask extends PSMRunnable {

    @Override
    public void run() {
        if (SmbCifsClient.currentRequest != null && SmbCifsClient.smbService != null)
            SmbCifsClient.context.unbindService(SmbCifsClient.serviceConnection);
        super.end();
    }
}
