/*
 * Starts the library work for a command by binding to BGMFPManager, passing the command and the
 * debug dummy settings as intent extras, and hands each result back to its owner.
 * LibraryServiceConnection sets service and bound when the binding connects. LibraryResultReceiver
 * is registered in the constructor; on each ACTION_LIBRARY_RESULT it unbinds and calls
 * owner.onCommandResult, which can start the next command. Cancel and scan queries go through the
 * bound service only while it is connected.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.RemoteException;

import java.io.Serializable;

import jp.co.dalvolor.bgmanagerif.Command;

public class BGLibraryManager {

    private final String tag = "BGLibraryManager";

    Context context = null;
    /**
     * Set by LibraryServiceConnection on connect and cleared on disconnect; cancel and scan calls
     * are skipped while it is null.
     */
    IBGLibraryService service = null;
    /**
     * Set true on connect and false by the receiver after unbinding, so one connection is unbound
     * at most once.
     */
    boolean bound = false;
    private ServiceConnection serviceConnection;
    /**
     * The debug dummy settings from setDummyLib3; they are sent as extras with every start and the
     * flag gates dummyCallback.
     */
    private boolean dummyEnabled = false;
    private int dummyResult = 0;
    BGExecController owner = null;
    private LibraryResultReceiver resultReceiver = null;

    BGLibraryManager(Context context, BGExecController owner) {
        // One connection object is reused for every bind and unbind, because Android's
        // unbindService must get the object that was passed to bindService.
        serviceConnection = new LibraryServiceConnection(this);

        DebugLog.logDebug(tag, "BGLibraryManager()Str");
        this.context = context;
        this.owner = owner;
        resultReceiver = new LibraryResultReceiver();
        IntentFilter filter = new IntentFilter("ACTION_LIBRARY_RESULT");
        filter.addAction("ACTION_LIBRARY_GETLIST_RESULT");
        // The export flag is available from API 33. Not-exported keeps the receiver from taking
        // these actions from other apps; below 33 the app's own signature permission does that.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(resultReceiver, filter,
                    context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        DebugLog.logDebug(tag, "BGLibraryManager()End");
    }

    void unregister() {
        DebugLog.logDebug(tag, "BGLibraryManager()Str");
        context.unregisterReceiver(resultReceiver);
        DebugLog.logDebug(tag, "BGLibraryManager()End");
    }

    /**
     * Only kinds 100 to 104 bind to BGMFPManager; other kinds do nothing here, and the return
     * value is always 0. The command travels as a Serializable extra, so a Command that is not
     * Serializable would throw ClassCastException.
     */
    int startLibraryService(Command cmd, String... args) {
        DebugLog.logVerbose(tag, "excute()Str kind = " + cmd.cmd_kind);
        int ret = 0;

        switch (cmd.cmd_kind) {
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
                Intent intent = new Intent(context, BGMFPManager.class);
                intent.setAction("ACTION_LIBRARY_START");
                intent.putExtra("COMMAND", (Serializable) cmd);
                intent.putExtra("DEBUG_DUMMY_MFP_FLG", dummyEnabled);
                intent.putExtra("DEBUG_DUMMY_MFP_REQUEST_RET", dummyResult);
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                break;
            default:
                break;
        }
        DebugLog.logVerbose(tag, "excute()End ret = " + ret);
        return ret;
    }

    void getGdataList2(String... args) {

        DebugLog.logVerbose(tag, "getGdataList()Str");

        DebugLog.logVerbose(tag, "getGdataList()End");
    }

    public void setDummyLib3(boolean flg, int lib) {
        DebugLog.logVerbose(tag, "setDummyLib()Str flg = " + flg + " libRes = " + lib);
        dummyEnabled  = flg;
        dummyResult = lib;
        DebugLog.logVerbose(tag, "setDummyLib()End");
    }

    /**
     * Only when the dummy flag is set is the value broadcast as a library result, which the
     * receiver then handles like a real one.
     */
    public void dummyCallback(int result) {
        DebugLog.logVerbose(tag, "DummyCallback()Str result = " + result);

        if (dummyEnabled) {
            Intent intent = new Intent("ACTION_LIBRARY_RESULT");
            intent.putExtra("RESULT", result);
            context.sendBroadcast(intent);
        }

        DebugLog.logVerbose(tag, "DummyCallback()End");
    }

    public void cancelFunction4(int cmd_kind) {
        DebugLog.logVerbose(tag, "cancelFunction()Str");
        if (service != null) {
            try {
                service.cancelFunction2(cmd_kind);
            } catch (RemoteException e) {
                DebugLog.logError(tag, "RemoteException e = " + e);
            }
        }

        DebugLog.logVerbose(tag, "cancelFunction()End");
    }

    /**
     * Returns false when no service is connected or the remote call throws.
     */
    public boolean isScanExcute() {
        DebugLog.logVerbose(tag, "isScanExcute()Str");
        boolean ret = false;

        if (service != null) {
            try {
                ret = service.isScanExcute();
            } catch (RemoteException e) {
                DebugLog.logError(tag, "RemoteException e = " + e);
            }
        }
        DebugLog.logVerbose(tag, "isScanExcute()End");
        return ret;
    }

    private class LibraryResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DebugLog.logVerbose("BGLibraryManagerReciver", "BGLibraryManagerReciver.onReceive()Str");
            if ("ACTION_LIBRARY_RESULT".equals(intent.getAction())) {
                DebugLog.logVerbose("BGLibraryManagerReciver", "onReceive(ACTION_LIBRARY_RESULT Intent)");

                // Unbinding before reporting matters because onCommandResult can reach
                // startLibraryService and bind again for the next command.
                if (bound)
                {
                    BGLibraryManager.this.context.unbindService(serviceConnection);
                    bound = false;
                }


                // A missing RESULT extra reads as -1.
                int result = intent.getExtras().getInt("RESULT", -1);

                // The owner's whole completion path runs here, on the thread that delivers
                // broadcasts to this receiver.
                owner.onCommandResult(result);

            }
            DebugLog.logVerbose("BGLibraryManagerReciver", "BGLibraryManagerReciver.onReceive()End");
        }
    }
}
