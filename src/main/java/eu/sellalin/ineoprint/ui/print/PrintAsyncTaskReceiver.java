/*
 * Relays broadcasts carrying the fixed print-notification action to a single callback. The sending
 * side uses createNotifyIntent and the registering side uses createNotifyIntentFilter, so both
 * share ACTION_NOTIFY_PRINT and match. The receiver holds one listener set through setListener,
 * and a broadcast that arrives while it is null is dropped.
 */
package eu.sellalin.ineoprint.ui.print;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 印刷の通知を受け取るためのレシーバー。
 */
public class PrintAsyncTaskReceiver extends BroadcastReceiver {
    /**
     * 非同期通知を受け取るためのコールバックインターフェース。
     */
    interface Callback {
        void onReceived(Context context, Intent intent);
    }

    /** 定数 通知専用のACTION*/
    public static final String ACTION_NOTIFY_PRINT = "ACTION_NOTIFY_PRINT";

    /**
     * Only one callback at a time; setListener(null) detaches it.
     */
    private Callback listener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Context and intent are passed through unchanged; the intent carries no extras from
        // createNotifyIntent.
        if (this.listener != null) {
            this.listener.onReceived(context, intent);
        }
    }

    /**
     * レシーバーが受けるインテントを作成する。
     *
     * @return 作成したインテント
     */
    public static Intent createNotifyIntent() {
        Intent notifyIntent = new Intent(ACTION_NOTIFY_PRINT);
        return notifyIntent;
    }

    /**
     * 通知を受けるインテントのフィルターを作成する。
     *
     * @return 作成したインテントフィルター
     */
    public static IntentFilter createNotifyIntentFilter() {
        IntentFilter intentFilter = new IntentFilter(ACTION_NOTIFY_PRINT);
        return intentFilter;
    }

    /**
     * 非同期通知を受けるコンポーネントの設定。
     *
     * @param callback 非同期通知を受けるコンポーネント
     */
    public void setListener(Callback callback) {
        this.listener = callback;
    }
}
