/*
 * Base for bound library services: subclasses supply onBind and onUnbind and report their outcome
 * with setlibraryResult. That method broadcasts ACTION_LIBRARY_RESULT with the code in RESULT, the
 * action BGLibraryManager's receiver listens for.
 */
package eu.sellalin.ineoprint.ui.common.bgmanagerservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

abstract class BGLibraryService extends Service{

    private static final String TAG = "BGLibraryService";

    protected Context mContext = null;

    /**
     * ライフサイクル管理
     */
    @Override
    public void onCreate() {
        DebugLog.logVerbose(TAG, "onCreate()Str");
        // mContext is set only here, so setlibraryResult must not run before onCreate.
        mContext = this;
        DebugLog.logVerbose(TAG, "onCreate()End");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logVerbose(TAG, "onDestroy()Str");
        DebugLog.logVerbose(TAG, "onDestroy()End");
    }


    /**
     * ライブラリの結果をIntentに設定してBroadcastで通知する
     */
    public void setlibraryResult(int res) {

        DebugLog.logVerbose(TAG, "setlibraryResult()Str result = " + res);
        // ブロードキャスト
        Intent intent = new Intent("ACTION_LIBRARY_RESULT");
        intent.putExtra("RESULT", res);
        mContext.sendBroadcast(intent);

        DebugLog.logVerbose(TAG, "setlibraryResult()End");
    }

    @Override
    public abstract IBinder onBind(Intent intent);

    @Override
    public abstract boolean onUnbind(Intent intent);
}
