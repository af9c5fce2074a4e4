/*
 * Closes the ID card number screen when its OK button is clicked; nothing is saved here.
 */
package eu.sellalin.ineoprint.ui.settings.nfc;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener
{
    final IdCardNumberSettingActivity activity;

    FinishOnClickListener(final IdCardNumberSettingActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();

    }
}
