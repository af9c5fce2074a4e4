/*
 * Connects the settings screen to the background manager service: the binder is stored on the
 * screen as an IBGManager, and then its settings are loaded.
 */
package eu.sellalin.ineoprint.ui.easyconnect;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jp.co.dalvolor.bgmanagerif.IBGManager;

class SettingServiceConnection implements ServiceConnection {
    final ECAbsPrintScanSetting setting;

    SettingServiceConnection(ECAbsPrintScanSetting eCAbsPrintScanSetting) {
        this.setting = eCAbsPrintScanSetting;
    }

    /**
     * bgManager is set before onInitSettings, so that method can already call the service.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.setting.bgManager = IBGManager.Stub.asInterface(service);
        this.setting.onInitSettings();
    }

    /**
     * After a disconnect bgManager is null, so any code using it must check for null.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.setting.bgManager = null;
    }
}
