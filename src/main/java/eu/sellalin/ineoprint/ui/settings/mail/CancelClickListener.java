/*
 * Forwards a Cancel button click to the fragment's cancel callback, and does nothing if onAttach
 * has not set it.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.view.View;

class CancelClickListener implements View.OnClickListener
{
    final AccountDetailFragment fragment;

    CancelClickListener(AccountDetailFragment detailFragment)
    {
        fragment = detailFragment;
    }

    @Override
    public void onClick(View v)
    {
        if (fragment.cancelListener != null)
        {
            fragment.cancelListener.onCancelClicked();
        }
    }
}
