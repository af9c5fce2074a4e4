/*
 * Routes clicks in the settings list to the matching screen. The clicked row's tag holds the
 * string resource ID of its label, and the switch on that ID either starts another activity
 * through one shared Intent or asks KMLauncherSettingActivity to show a dialog. IDs that are not
 * listed fall through and do nothing.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.integration.IntentAppSettingsActivity;
import eu.sellalin.ineoprint.ui.selectmfp.SelectMfpActivity;
import eu.sellalin.ineoprint.ui.settings.mail.MailSettingActivity;
import eu.sellalin.ineoprint.ui.settings.nfc.NfcSettingActivity;
import eu.sellalin.ineoprint.ui.storage.account.AccountManageActivity;

class SettingItemClickListener implements AdapterView.OnItemClickListener {

    final KMLauncherSettingActivity activity;
    SettingItemClickListener(KMLauncherSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Each row view must carry an Integer tag; the cast and unboxing yield the label resource
        // ID, so for example R.string.select_mfp_title opens SelectMfpActivity.
        int stringID = (Integer) view.getTag();
        // クリックされた項目によって別画面の表示処理を振り分ける
        Intent transition = new Intent();
        // One Intent serves every branch; only its target class is set before starting it, plus
        // one extra for the account screen.
        switch (stringID) {
            // プリンター一覧画面表示
            case R.string.select_mfp_title:
                transition.setClass(activity,
                        SelectMfpActivity.class);
                activity.startActivity(transition);
                break;
            // マイドキュメント設定ボタン押下
            case R.string.km_home_settings_my_document_settings:
                activity.showMydocumentSettingDialog();
                break;
            // スキャン転送設定ボタン押下
            case R.string.km_home_settings_web_dav_scan_settings:
                // This call goes through the class, not the instance, so it is a static method of
                // the activity.
                KMLauncherSettingActivity.showScanSettingDialog();
                break;
            // Intent設定ボタン押下
            case R.string.km_home_settings_intent_app_settings:
                transition.setClass(activity,
                        IntentAppSettingsActivity.class);
                activity.startActivity(transition);
                break;
            case R.string.km_home_settings_online_account_setup:
                transition.setClass(activity,
                        AccountManageActivity.class);
                // The account screen receives HomeButtonType set to
                // AccountManageActivity.homeButtonOk, which no other branch passes.
                transition.putExtra("HomeButtonType", AccountManageActivity.homeButtonOk);
                activity.startActivity(transition);
                break;
            // e-mail
            case R.string.km_home_settings_e_mail_settings:
                transition.setClass(activity, MailSettingActivity.class);
                activity.startActivity(transition);
                break;
            // NFC
            case R.string.km_home_settings_nfc_settings:
                transition.setClass(activity, NfcSettingActivity.class);
                activity.startActivity(transition);
                break;
            case R.string.km_home_settings_other_settings:
                // The other-settings entry opens the default paper dialog rather than a separate
                // screen.
                activity.showDefaultPaperDialog();
                break;
            case R.string.km_home_settings_register_dir_default_setting:
                activity.showScanRegisterDialog();
                break;
            case R.string.km_home_settings_scan_layout_setting:
                // Both layout entries use the same dialog; the argument selects scan with 0 and
                // print with 1.
                activity.showPrintScanLayoutDialog(0);
                break;
            case R.string.km_home_settings_print_layout_setting:
                activity.showPrintScanLayoutDialog(1);
                break;
        }
    }
}
