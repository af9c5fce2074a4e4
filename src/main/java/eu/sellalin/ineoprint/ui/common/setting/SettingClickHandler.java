/*
 * Handler that finds the view whose id arrives in msg.arg1 within the setting fragment's activity
 * and makes the fragment its click listener, so the listener is attached when the message is
 * handled on this handler's thread.
 */
package eu.sellalin.ineoprint.ui.common.setting;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

class SettingClickHandler extends Handler {
    final AbsSettingFragment aSettingFrag;

    SettingClickHandler(AbsSettingFragment aSettingFrag) {
        super();
        this.aSettingFrag = aSettingFrag;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Activity activity = aSettingFrag.getActivity();
        // A detached fragment has no activity, and a missing view is skipped; in both cases the
        // message is dropped.
        if (activity != null) {
            View viewPrint = activity.findViewById(msg.arg1);
            if (viewPrint != null) {
                viewPrint.setOnClickListener(aSettingFrag);
            }
        }
    }
}
