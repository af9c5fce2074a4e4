/*
 * Forwards every received intent to a single listener and drops it when no listener is set.
 * ScanLoadController registers it with the filter built here, so it receives only the action whose
 * intents carry the transfer result.
 */
package eu.sellalin.ineoprint.ui.easyconnect.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ECScanLoadReceiver extends BroadcastReceiver
{
    private LoadReceiverListener listener = null;

    interface LoadReceiverListener
    {
        public void onLoadReceived(Context context, Intent intent);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (listener != null)
        {
            listener.onLoadReceived(context, intent);
        }
    }

    public static IntentFilter createIntentFilter()
    {
        return new IntentFilter("INEOPRINT_BG_ACTION_TRANS_EXCUTE");
    }

    /**
     * Replaces any earlier listener, because only one can be held at a time.
     */
    public void setListener(LoadReceiverListener _listener)
    {
        listener = _listener;
    }
}
