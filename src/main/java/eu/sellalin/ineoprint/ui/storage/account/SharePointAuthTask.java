/*
 * Performs the SharePoint login with the activity's helper, account name, password and site URL,
 * records success or a KMAppException in the activity's authenticating flag, and posts
 * AuthResultTask to the activity's handler to act on that flag; end() follows in either case.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import eu.sellalin.ineoprint.ui.common.PSMRunnable;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointAccountInfo;

class SharePointAuthTask extends PSMRunnable
{

    final SharePointRemoteAuthActivity activity;

    SharePointAuthTask(SharePointRemoteAuthActivity sharepointremoteauthactivity)
    {
        super();
        activity = sharepointremoteauthactivity;
    }

    public void run()
    {
        try
        {
            activity.helper.authenticate(activity.account.getAccountName(), activity.password, ((SharePointAccountInfo)activity.account).getSiteUrl());
            activity.authenticating = true;
        }
        catch(KMAppException kmappexception)
        {
            activity.authenticating = false;
        }
        activity.handler.post(new AuthResultTask(this));
        super.end();
    }
}
