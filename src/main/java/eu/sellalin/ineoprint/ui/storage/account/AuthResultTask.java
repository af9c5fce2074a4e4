/*
 * Runs on the activity's handler after SharePointAuthTask and acts on its outcome, which it reads
 * from the activity's authenticating flag. Nothing happens when returnAccount is set, as
 * AuthErrorDialogCallback does on cancel or back. After a successful login it saves the account
 * with its endpoint and cookies, then either finishes with RESULT_SUCCESS or shows an error whose
 * button ends the activity; after a failed login it shows an error whose button reopens dialog 1.
 * end() is called on every path.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.content.res.Resources;
import android.widget.Toast;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointAccountInfo;

class AuthResultTask extends PSMRunnable
{

    final SharePointAuthTask authTask;

    AuthResultTask(SharePointAuthTask sharepointauthtask)
    {
        super();
        authTask = sharepointauthtask;
    }

    public void run()
    {
        if(!authTask.activity.returnAccount)
        {
            if(authTask.activity.authenticating)
            {
                AccountManager accountmanager = AccountManager.getInstance();
                boolean flag;
                // Passing false saves without notifying listeners, and dbId makes the update hit
                // the existing row rather than insert a new one.
                if(accountmanager != null)
                    flag = accountmanager.saveAccount(new SharePointAccountInfo(authTask.activity.dbId, authTask.activity.account.getAccountName(), authTask.activity.account.getDisplayName(), authTask.activity.helper.getEndpoint(), authTask.activity.helper.getRtFaCookie(), authTask.activity.helper.getFedAuthCookie()), false);
                else
                    flag = false;
                Resources resources = authTask.activity.getResources();
                if(flag)
                {
                    String s = resources.getString(R.string.auth_complete_message);
                    Toast.makeText(authTask.activity, s, Toast.LENGTH_LONG).show();
                    authTask.activity.dismissDialog(2);
                    authTask.activity.setResult(SharePointRemoteAuthActivity.RESULT_SUCCESS);
                    authTask.activity.finish();
                } else
                {
                    String s1 = resources.getString(R.string.error_dlg_message_202);
                    (new ErrorDialogHelper()).showErrorDialog(authTask.activity, s1, new AuthFinishClickListener(this));
                    authTask.activity.authenticating = false;
                    authTask.activity.dismissDialog(2);
                    authTask.activity.dialogState = 3;
                }
            } else
            {
                String s2 = authTask.activity.getResources().getString(R.string.error_dlg_message_202);
                (new ErrorDialogHelper()).showErrorDialog(authTask.activity, s2, new AuthRetryClickListener(this));
                authTask.activity.dismissDialog(2);
                // Removing dialog 1 means the later showDialog in AuthRetryClickListener builds it
                // afresh.
                authTask.activity.removeDialog(1);
                authTask.activity.dialogState = 3;
            }
        }
        super.end();
    }
}
