/*
 * Opens IdCardNumberSettingActivity with an explicit intent when the card ID label is clicked.
 * NfcSettingActivity keeps that label clickable only while card reader authentication is on.
 */
package eu.sellalin.ineoprint.ui.settings.nfc;

import android.content.Intent;
import android.view.View;

class IdCardNumberClickListener implements View.OnClickListener
{
    final NfcSettingActivity activity;

    IdCardNumberClickListener(final NfcSettingActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onClick(View v)
    {
        Intent intent = new Intent();
        intent.setClass(activity, IdCardNumberSettingActivity.class);
        activity.startActivity(intent);

    }
}
