/*
 * Binds a folder-lock progress fragment to its remote service. On connect it stores the service
 * interface, registers the fragment's callback and then starts the task; on disconnect it clears
 * the stored service.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

class FolderLockServiceConnection implements ServiceConnection {
    final AbsFolderLockProgressFragment fragment;

    FolderLockServiceConnection(AbsFolderLockProgressFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.fragment.service = IMyDocumentFolderLockService.Stub.asInterface(service);
        if (this.fragment.service != null) {
            try {
                // The callback is registered before startTask runs. A RemoteException from either
                // call only prints the stack trace.
                this.fragment.service.addCallback(this.fragment.callback);
                this.fragment.startTask();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName name) {
        this.fragment.service = null;
    }
}
