/*
 * Base for background threads that fetch a printer setting for a given Context, MfpInfo and type
 * and hand the result to an OnGetSettingListener through a Handler. setListener must run before
 * requestSetting, because requestSetting writes into the ValueHandler that setListener creates.
 * requestSetting stores the list, value and flag on that handler and posts an empty message.
 * handleMessage then reads them back on the handler's Looper thread and calls onGetSetting.
 * normalizeName passes a name through j.d and trims a suffix from the result.
 */
package eu.sellalin.ineoprint.ui.common.setting;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import eu.sellalin.ineoprint.ui.common.PSMThread;

import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.util.j;

public abstract class AbsSettingValue extends PSMThread {
    protected Context context;
    protected MfpInfo mfpInfo;
    private boolean flag;
    protected int type;

    protected OnGetSettingListener listener;
    protected ValueHandler handler;

    public void setListener(OnGetSettingListener listener) {
        this.listener = listener;
        handler = new ValueHandler(listener);
    }

    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that called
     * setListener. The three fields are written by requestSetting and read in handleMessage, so a
     * second request made before the first message is handled replaces the values the callback
     * will see.
     */
    protected static class ValueHandler extends Handler {
        private final OnGetSettingListener callback;
        ArrayList<Object> list;
        Object value;
        private int flags = 0;

        public ValueHandler(OnGetSettingListener callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (callback != null) {
                callback.onGetSetting(list, value, flags);
            }
        }
    }

    /**
     * Depends on setListener having run first; otherwise handler is null here.
     */
    protected void requestSetting(ArrayList<Object> list, Object value, int flag) {
        handler.list = list;
        handler.value = value;
        handler.flags = flag;
        handler.sendEmptyMessage(0);
    }

    public AbsSettingValue(Context context, MfpInfo mfpInfo, boolean flag, int type) {
        this.context = context;
        this.mfpInfo = mfpInfo;
        this.flag = flag;
        this.type = type;
    }

    /*
    strip "_Own" or "_Generic" from the converted name; "unsupported" if neither is found
     */
    protected String normalizeName(String info) {
        // The default covers both a null result from j.d and a name with neither suffix. For
        // example "X_Own" gives "X" and "Y" gives "unsupported". "_Own" is tested first, so a name
        // containing both suffixes keeps "_Generic". replace removes every occurrence.
        String name = "unsupported";
        String infoName = j.d(info);

        if (infoName != null) {
            if (infoName.contains("_Own")) {
                name = infoName.replace("_Own", "");
            } else if (infoName.contains("_Generic")) {
                name = infoName.replace("_Generic", "");
            }
        }
        return name;
    }

    /**
     * handleMessage ignores the returned int.
     */
    public interface OnGetSettingListener {
        int onGetSetting(ArrayList<Object> settingList,
                         Object data,
                         int flag);
    }
}
