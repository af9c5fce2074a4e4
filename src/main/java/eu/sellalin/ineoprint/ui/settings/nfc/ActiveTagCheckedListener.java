/*
 * Copies the active tag checkbox state into the activity's pending settings. The value is written
 * to preferences only when SaveClickListener saves. Checking the box also shows an explanation
 * dialog.
 */
package eu.sellalin.ineoprint.ui.settings.nfc;

import android.widget.CompoundButton;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.CmnAlertDialogFragment;

class ActiveTagCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final NfcSettingActivity activity;

    ActiveTagCheckedListener(final NfcSettingActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        activity.settings.activeTagAuthEnabled = isChecked;

        // アクティブタグ認証を有効化したときは、説明を表示する
        if (isChecked) {
            // The dialog appears only when the box is turned on, not when it is turned off. It is
            // cancelable and is shown under its class name as the tag.
            CmnAlertDialogFragment dlg = CmnAlertDialogFragment.newInstance(
                    R.string.nfc_setting_dlg_title_nfc_auth,
                    R.string.nfc_setting_dlg_message_active_tag);
            dlg.setCancelable(true);
            dlg.show(activity.getSupportFragmentManager(),
                    CmnAlertDialogFragment.class.getSimpleName());

        }
    }
}
