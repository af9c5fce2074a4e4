/*
 * Button handler for the login-failure dialog: it shows dialog 1 again so another attempt can
 * start, and because AuthResultTask removed that dialog beforehand it is rebuilt.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.content.DialogInterface;

class AuthRetryClickListener implements android.content.DialogInterface.OnClickListener
{

    final AuthResultTask resultTask;

    AuthRetryClickListener(AuthResultTask authresulttask)
    {
        super();
        resultTask = authresulttask;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
        resultTask.authTask.activity.showDialog(1);
    }
}
