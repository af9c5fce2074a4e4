/*
 * Confirmation handler for deleting an account: confirming deletes the account whose id is held in
 * the activity's accountId and clears selectedAccount, while cancel and back do nothing.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import eu.sellalin.ineoprint.ui.storage.DialogUtil;

class AccountDeleteDialogCallback
    implements DialogUtil.DialogActionListener
{

    final AccountManageActivity activity;

    AccountDeleteDialogCallback(AccountManageActivity accountmanageactivity)
    {
        super();
        activity = accountmanageactivity;
    }

    public void onBackKeyEvent(Object obj1)
    {
    }

    public void onCancel(Object obj1)
    {
    }

    public void onConfirm(Object obj1)
    {
        activity.deleteAccount(activity.accountId);
        activity.selectedAccount = null;
    }
}
