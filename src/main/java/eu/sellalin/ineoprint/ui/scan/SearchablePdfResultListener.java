/*
 * Applies the searchable PDF dialog's confirmed result to the scan settings list. On RESULT_OK it
 * writes the switch and language into the items of types 24 and 25, and only when either value
 * actually changed does it set a temporary favorite name and refresh the list.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.app.Activity;

import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter;

/**
 * implements SearchablePdfResultListener.
 */
class SearchablePdfResultListener implements ScanSettingSearchablePdfDialogFragment.ResultListener {
    final ScanSettingFragment settingFragment;

    SearchablePdfResultListener(ScanSettingFragment settingFragment) {
        this.settingFragment = settingFragment;
    }

    /**
     * ダイアログのOKボタン(OK)がクリックされた場合に呼ばれる
     *
     * @param result ダイアログの結果。OKであったかの確認で利用します
     * @param strSwitch           Searchable PDFのON／OFF
     * @param strLang               Searchable PDFの言語
     */
    @Override
    public void onSettingConfirmed(int result, String strSwitch, String strLang) {
        // ダイアログはOKが選択
        if (Activity.RESULT_OK != result) {
            // Any other result, such as a cancel, leaves the settings untouched.
            return;
        }

        PrintScanSettingListAdapter psListAdapter = settingFragment.getPrintScanSettingListAdapter();
        if (null == psListAdapter) {
            return;
        }

        // 情報が変更されたか
        boolean isRefreshRequired = false;

        // Searchable PDF設定の更新

        // Searchable PDFのON／OFF
        PrintScanSettingListAdapter.SettingItem settingSwitch = psListAdapter.findItem(24);
        if (null != settingSwitch) {
            // strSwitch and strLang must not be null, since equals is called on them; a missing
            // item is skipped without error.
            if (!strSwitch.equals(settingSwitch.setting.g)) {
                settingSwitch.setting.g = strSwitch;

                isRefreshRequired = true;
            }
        }

        // Searchable PDF言語更新
        PrintScanSettingListAdapter.SettingItem settingLanguage = psListAdapter.findItem(25);
        if (null != settingLanguage) {
            if (!strLang.equals(settingLanguage.setting.g)) {
                settingLanguage.setting.g = strLang;

                isRefreshRequired = true;
            }
        }

        // 変更があればリスト更新を実行する
        if (isRefreshRequired) {
            // Example: confirming the values already stored changes nothing, so neither the
            // favorite name nor the list is touched.
            settingFragment.setTempFavoriteName();
            psListAdapter.notifyChanged();
        }
    }
}
