/*
 * Copies the NFC function checkbox state into the activity's pending settings; nothing reaches
 * preferences until SaveClickListener saves.
 */
package eu.sellalin.ineoprint.ui.settings.nfc;

import android.widget.CompoundButton;

class NfcFuncCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final NfcSettingActivity activity;

    NfcFuncCheckedListener(final NfcSettingActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        activity.settings.nfcFuncEnabled = isChecked;

    }
}
