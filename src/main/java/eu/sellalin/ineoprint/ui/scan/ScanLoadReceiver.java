/*
 * Forwards every broadcast that matches the filter from createIntentFilter to a listener set
 * through setListener; a broadcast that arrives before a listener is set is dropped.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ScanLoadReceiver extends BroadcastReceiver {
    private TransExecuteListener listener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != listener) {
            listener.onTransExecute(context, intent);
        }
    }

    /**
     * The filter matches only this single action; the receiver is registered with it elsewhere.
     */
    public static IntentFilter createIntentFilter() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("INEOPRINT_BG_ACTION_TRANS_EXCUTE");

        return filter;
    }

    public void setListener(TransExecuteListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the context and intent exactly as onReceive got them.
     */
    interface TransExecuteListener {
        void onTransExecute(Context context, Intent intent);
    }
}
