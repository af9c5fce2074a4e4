/*
 * Ties the library service binding to BGLibraryManager. On connect it stores the remote interface,
 * marks the manager bound and calls execute() right away. On disconnect it clears the interface
 * and broadcasts a -1 result, so the receiver's usual path still runs.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

class LibraryServiceConnection implements ServiceConnection {

    final BGLibraryManager manager;

    LibraryServiceConnection(BGLibraryManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder obj) {
        DebugLog.logVerbose("BGLibraryManager", "onServiceConnected()Str className = " + className.getClassName());
        manager.service = IBGLibraryService.Stub.asInterface(obj);
        manager.bound = true;

        try {
            // The command travels in the bind intent's extras, and the work starts only with this
            // call; a RemoteException is only logged.
            manager.service.execute();
        } catch (RemoteException e) {
            DebugLog.logError("BGLibraryManager", "RemoteException e = " + e);
        }

        DebugLog.logVerbose("BGLibraryManager", "onServiceConnected()End");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        DebugLog.logVerbose("BGLibraryManager", "onServiceDisconnected()Str className = " + className);

        // Cancel and scan queries become no-ops until the next connection. bound stays true, so
        // the receiver still unbinds when the broadcast below arrives.
        manager.service = null;

        // ダミーコールバック処理Intentにて発行して処理継続する
        Intent intent = new Intent("ACTION_LIBRARY_RESULT");
        intent.putExtra("RESULT", -1);
        manager.context.sendBroadcast(intent);

        DebugLog.logVerbose("BGLibraryManager", "onServiceDisconnected()End");
    }
}
