/*
 * Handles the card reader checkbox, which needs a MAC address stored in preferences before it can
 * be turned on. If none is stored, it reads the current address and saves it. If no address can be
 * read, it asks about turning Wi-Fi on and unchecks the box. If the save fails, it shows an error
 * and unchecks the box. Once an address is stored, it shows the explanation dialog and updates the
 * card ID label.
 */
package eu.sellalin.ineoprint.ui.settings.nfc;

import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.Toast;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import jp.co.dalvolor.sdk.util.Logger;
import jp.co.dalvolor.sdk.util.NetworkUtil;

class CardReaderCheckedListener implements CompoundButton.OnCheckedChangeListener
{
    final NfcSettingActivity activity;

    CardReaderCheckedListener(final NfcSettingActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
    {
        activity.settings.cardReaderAuthEnabled = isChecked;

        if (isChecked) {
            // MACアドレスを取得できないときはWi-Fiの有効化を確認する
            String macAddress = AppPreferences.getInstance().getCardIdMacAddress(activity);
            if (TextUtils.isEmpty(macAddress)) {
                String mac = NetworkUtil.getMacAddress(activity);
                if (TextUtils.isEmpty(mac)) {
                    // If the user answers yes, NfcSettingActivity.onResult turns Wi-Fi on and
                    // fetches the address in the background; on success it checks the box itself.
                    activity.showWirelessLanOffDialog();
                    // Unchecking calls this listener again with false. That nested call clears the
                    // setting and greys the card ID label, so the label is correct even though
                    // this call returns early.
                    buttonView.setChecked(false);
                    activity.settings.cardReaderAuthEnabled = false;
                    return;
                } else {
                    // The address read now is stored, so later checks find it in preferences and
                    // skip the lookup.
                    if (!AppPreferences.getInstance().setCardIdMacAddress(activity, mac)) {
                        Logger.log(NfcSettingActivity.TAG8,
                                "NFC Function Setting write failed");
                        Toast.makeText(activity.getApplicationContext(),
                                R.string.nfc_setting_save_error,
                                Toast.LENGTH_SHORT).show();
                        buttonView.setChecked(false);
                        activity.settings.cardReaderAuthEnabled = false;
                        return;
                    }
                }
            }

            // カードリーダを有効化したときは、説明を表示する
            activity.showCardReaderDialog();

        }

        // カードリーダ認証の有効状態に合わせてカードID確認項目を切り替える
        activity.updateCardReaderLabel(isChecked);


    }
}
