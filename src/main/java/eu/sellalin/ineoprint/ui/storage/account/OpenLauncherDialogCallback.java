/*
 * Confirmation handler that starts KMLauncherActivity from the account screen with the intent
 * flags 0x24000000 added; cancel and back do nothing, and the account activity is not finished
 * here.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.content.Intent;

import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;
import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class OpenLauncherDialogCallback
    implements DialogUtil.DialogActionListener
{

    final AccountManageActivity activity;

    OpenLauncherDialogCallback(AccountManageActivity accountmanageactivity)
    {
        super();
        activity = accountmanageactivity;
    }

    public void onBackKeyEvent(Object obj)
    {
    }

    public void onCancel(Object obj)
    {
    }

    public void onConfirm(Object obj)
    {
        Intent intent = new Intent();
        intent.setClass(activity, KMLauncherActivity.class);
        intent.addFlags(0x24000000);
        activity.startActivity(intent);
    }
}
