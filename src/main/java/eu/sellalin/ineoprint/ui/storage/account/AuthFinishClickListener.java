/*
 * Button handler for the error dialog that AuthResultTask shows when saving the authenticated
 * account fails: it reaches the activity through the task chain and finishes it with
 * RESULT_FAILURE.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.content.DialogInterface;

class AuthFinishClickListener implements android.content.DialogInterface.OnClickListener
{

    final AuthResultTask resultTask;

    AuthFinishClickListener(AuthResultTask authresulttask)
    {
        super();
        resultTask = authresulttask;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        resultTask.authTask.activity.setResult(SharePointRemoteAuthActivity.RESULT_FAILURE);
        resultTask.authTask.activity.finish();
    }
}
