/*
 * Handles the authentication-error dialog of SharePointRemoteAuthActivity: confirming does
 * nothing, while cancel and back both give up. Giving up sets returnAccount, which makes a pending
 * AuthResultTask skip its work, shows an error toast, dismisses dialog 2 and finishes the activity
 * with RESULT_FAILURE.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.widget.Toast;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class AuthErrorDialogCallback implements DialogUtil.DialogActionListener
{

    final SharePointRemoteAuthActivity activity;

    AuthErrorDialogCallback(SharePointRemoteAuthActivity sharepointremoteauthactivity)
    {
        super();
        activity = sharepointremoteauthactivity;

    }

    public void onConfirm(Object obj)
    {
    }

    /**
     * Same steps as onCancel, so back and cancel end the activity alike.
     */
    public void onBackKeyEvent(Object obj)
    {
        activity.returnAccount = true;
        String s = activity.getResources().getString(R.string.error_dlg_message_201);
        Toast.makeText(activity, s, 1).show();
        activity.dismissDialog(2);
        activity.setResult(SharePointRemoteAuthActivity.RESULT_FAILURE);
        activity.finish();
    }

    public void onCancel(Object obj)
    {
        activity.returnAccount = true;
        String s = activity.getResources().getString(R.string.error_dlg_message_201);
        Toast.makeText(activity, s, 1).show();
        activity.dismissDialog(2);
        activity.setResult(SharePointRemoteAuthActivity.RESULT_FAILURE);
        activity.finish();
    }
}
