/*
 * Forwards an OK button click to the fragment's OK callback, if onAttach has set one.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.view.View;

class OkClickListener implements View.OnClickListener
{
    final AccountDetailFragment fragment;

    OkClickListener(AccountDetailFragment detailFragment)
    {
        fragment = detailFragment;
    }

    @Override
    public void onClick(View v)
    {
        if (fragment.okListener != null)
        {
            fragment.okListener.onOkClicked();
        }
    }
}
