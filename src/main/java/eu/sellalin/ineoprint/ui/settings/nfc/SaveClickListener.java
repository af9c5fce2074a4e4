/*
 * Writes the pending NFC settings to preferences and closes the screen. If the write fails, it
 * logs, shows an error toast and keeps the screen open so the user can try again.
 */
package eu.sellalin.ineoprint.ui.settings.nfc;

import android.view.View;
import android.widget.Toast;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import jp.co.dalvolor.sdk.util.Logger;

class SaveClickListener implements View.OnClickListener
{
    final NfcSettingActivity activity;

    SaveClickListener(final NfcSettingActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onClick(View v)
    {
        // Saves all three flags from activity.settings at once, including values the checkbox
        // listeners changed.
        boolean result = AppPreferences.getInstance().saveNfcAuthSettings(
                activity, activity.settings);
        if (!result) {
            // Preferencesへの保存に失敗した
            Logger.log(NfcSettingActivity.TAG8,
                    "NFC Function Setting write failed");
            Toast.makeText(activity.getApplicationContext(),
                    R.string.nfc_setting_save_error,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // Reached only after a successful save.
        activity.finish();

    }
}
