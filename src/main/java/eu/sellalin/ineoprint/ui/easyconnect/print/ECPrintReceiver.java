/*
 * Passes each broadcast it receives to one listener; createFilter limits registration to the
 * background-transfer completion action that ECPrintFragment handles.
 */
package eu.sellalin.ineoprint.ui.easyconnect.print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ECPrintReceiver extends BroadcastReceiver {
    private ResultListener listener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a listener, broadcasts are dropped.
        if(listener != null) listener.onSendComplete(context, intent);
    }

    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter("INEOPRINT_BG_ACTION_TRANS_EXCUTE");
        return filter;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    interface ResultListener {
        void onSendComplete(Context context, Intent intent);
    }
}
