/*
 * Base for background readers of an MFP's setting list. Construction arguments go straight to
 * AbsSettingValue, and subclasses call finish once reading is done, which hands over to
 * finishThread.
 */
package eu.sellalin.ineoprint.ui.common.setting;

import android.content.Context;

import jp.co.dalvolor.sdk.MfpInfo;

/**
 * Worker thread that reads the settings menu of one MFP (the product's setting list) and hands it
 * to the listener through requestSetting. Subclasses do the reading in run() and end with finish().
 */
public abstract class MfpSettingLoader extends AbsSettingValue {

    public MfpSettingLoader(Context context, MfpInfo mfpInfo, boolean flag, int type) {
        super(context, mfpInfo, flag, type);
    }

    /**
     * Marks the loader as done, so the screen no longer waits for it.
     */
    protected void finish() {
        finishThread();
    }
}
