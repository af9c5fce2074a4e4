/*
 * Links the manager to the bound encryption service. On connect it stores the service proxy in
 * owner.service and registers owner.callback so results can come back. On disconnect it clears
 * owner.service, which the manager's methods test before any service call.
 */
package eu.sellalin.ineoprint.ui.common;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import eu.sellalin.ineoprint.ui.log.SimpleLog;

/**
 * ファイル暗号化サービス接続管理クラスです。
 *
 */
class FilerServiceConnection implements ServiceConnection {

    final FilerEncryptManager owner;

    /**
     * インスタンスを構築します。
     *
     * @param manager
     *            ファイル暗号化マネージャ
     */
    FilerServiceConnection(FilerEncryptManager manager) {
        owner = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        SimpleLog.debugLog(FilerEncryptManager.TAG, "onServiceConnected Start");

        /* ファイル暗号化サービスを登録する */
        owner.service = IFilerEncryptService.Stub.asInterface(service);

        /* ファイル暗号化サービスにコールバックを登録する */
        if (owner.service != null) {
            try {
                // A failure here is only printed; service stays set, but no callback is
                // registered.
                owner.service.registerCallback2(owner.callback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        SimpleLog.debugLog(FilerEncryptManager.TAG, "onServiceConnected End");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        SimpleLog.debugLog(FilerEncryptManager.TAG, "onServiceDisconnected Start");

        /* ファイル暗号化サービスを解除する */
        owner.service = null;

        SimpleLog.debugLog(FilerEncryptManager.TAG, "onServiceDisconnected End");
    }
}
