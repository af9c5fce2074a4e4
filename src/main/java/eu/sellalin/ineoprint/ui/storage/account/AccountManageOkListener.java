/*
 * OK button handler for the account screen: it disconnects the SMB service through SmbCifsClient
 * and then finishes the activity, so leaving the screen this way always closes that service first.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.view.View;

import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.smb.SmbCifsClient;

class AccountManageOkListener
    implements android.view.View.OnClickListener
{

    final AccountManageActivity activity;

    AccountManageOkListener(AccountManageActivity accountmanageactivity)
    {
        super();
        activity = accountmanageactivity;
    }

    public void onClick(View view)
    {
        SimpleLog.debugLog("AccountManageActivity", "btn_ok onClick In");
        SmbCifsClient.disconnectService();
        activity.finish();
        SimpleLog.debugLog("AccountManageActivity", "btn_ok onClick Out End");
    }
}
