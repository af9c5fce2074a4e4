/*
 * Click listener for the OK button that passes button code 0 to the fragment's host callback; that
 * callback is set in onAttach.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.view.View;

class OkButtonClickListener implements View.OnClickListener
{

    final MailSettingButtonFragment fragment;

    OkButtonClickListener(final MailSettingButtonFragment frag)
    {
        this.fragment = frag;
    }

    @Override
    public void onClick(View v)
    { 

        fragment.callback.onCommandButtonClick(0);
    }
}
