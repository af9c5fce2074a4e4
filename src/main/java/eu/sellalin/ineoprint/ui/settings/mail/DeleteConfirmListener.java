/*
 * Runs when the delete confirmation is accepted. It removes the account's record from
 * AccountDatabase by its record id, then notifies the host through the fragment's delete callback.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener parentListener;

    DeleteConfirmListener(DeleteClickListener listener) {
        parentListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AccountDatabase.getInstance(parentListener.fragment.rootView.getContext()).deleteAccount(parentListener.fragment.account.getRecordId());
        if (parentListener.fragment.deleteListener != null) {
            parentListener.fragment.deleteListener.onDeleteClicked();
        }
    }
}
