/*
 * Handles the delete button of an existing account. It hides the keyboard, builds a confirmation
 * message naming the account and opens a confirm dialog whose action goes to
 * DeleteConfirmListener.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.view.View;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.Util;

class DeleteClickListener implements View.OnClickListener
{
    final AccountDetailFragment fragment;

    DeleteClickListener(AccountDetailFragment detailFragment)
    {
        fragment = detailFragment;
    }

    @Override
    public void onClick(View v)
    {
        DeleteConfirmListener delConfirmListener = new DeleteConfirmListener(this);
        fragment.hideKeyboard();
        String confirmationString;
        // The message names the server host when it is non-empty, otherwise the user name; account
        // must be non-null here.
        if(fragment.account.getServerHost().length() > 0) {
            confirmationString = String.format(fragment.getResources().getString(R.string.settings_email_delete_confirm), fragment.account.getServerHost());
        } else {
            confirmationString = String.format(fragment.getResources().getString(R.string.settings_email_delete_confirm), fragment.account.getUserName());
        }
        Util.showConfirmDialog(fragment.rootView.getContext(), R.string.settings_email_delete_confirm_title, confirmationString, delConfirmListener);
    }
}
