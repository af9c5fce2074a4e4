/*
 * Dialog listener whose confirm action returns to KMLauncherActivity; cancel and back-key events
 * do nothing.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.content.Intent;

import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;
import eu.sellalin.ineoprint.ui.storage.DialogUtil;

/**
 * ランチャーに戻るだけのonConfirmのみインプリメント
 */
class ReturnToLauncherListener implements DialogUtil.DialogActionListener {
    final MyDocumentActivity activity;

    ReturnToLauncherListener(MyDocumentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm(Object params) {
        Intent i = new Intent();
        i.setClass(activity, KMLauncherActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes activities above an existing launcher instance and
        // delivers the intent to it instead of creating a new one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(i);
    }

    @Override
    public void onCancel(Object params) {

    }

    @Override
    public void onBackKeyEvent(Object params) {

    }
}
