package eu.sellalin.ineoprint.ui.scan;

import android.app.Activity;

import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter;

/**
 * Applies the encryption dialog result to items 22 (switch) and 23 (password).
 */
class EncPdfResultListener implements ScanSettingEncPdfDialogFragment.ResultListener {
    final ScanSettingFragment settingFragment;

    EncPdfResultListener(ScanSettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    /**
     * Called when the button OK (OK) is clicked in the setting dialog.
     *
     * @param result   Result of the dialog. Used to verify that the dialog is OK.
     * @param switchID ON/OFF state of the PDF encryption
     * @param value    Password
     */
    @Override
    public void onSettingConfirmed(int result, String switchID, String value) {
        // ダイアログはOKが選択
        if (Activity.RESULT_OK != result) {
            return;
        }

        // 退避した情報
        String strSwitch = switchID;
        String strPassword = value;

        PrintScanSettingListAdapter psListAdapter = settingFragment.getPrintScanSettingListAdapter();
        if (null == psListAdapter) {
            return;
        }

        // 情報が変更されたか
        boolean isRefreshRequired = false;

        // PDF暗号化設定の更新

        // PDF暗号化のON／OFF
        PrintScanSettingListAdapter.SettingItem settingSwitch = psListAdapter.findItem(22);
        if (null != settingSwitch) {
            // A value is written only when it differs from the current one.
            if (!strSwitch.equals(settingSwitch.setting.g)) {
                settingSwitch.setting.g = strSwitch;

                isRefreshRequired = true;
            }
        }
        // パスワード更新
        PrintScanSettingListAdapter.SettingItem settingPassword = psListAdapter.findItem(23);
        if (null != settingPassword) {
            if (!strPassword.equals(settingPassword.setting.g)) {
                settingPassword.setting.g = strPassword;

                isRefreshRequired = true;
            }
        }
        // 変更があればリスト更新を実行する
        if (isRefreshRequired) {
            // The temporary favorite name is set and the list refreshed only when at least one
            // value changed.
            settingFragment.setTempFavoriteName();
            psListAdapter.notifyChanged();
        }
    }
}
