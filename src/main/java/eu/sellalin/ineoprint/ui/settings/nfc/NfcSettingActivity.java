/*
 * Edits three NFC authentication flags kept in the settings field: NFC function, active tag and
 * card reader. Checkbox listeners change the flags, and SaveClickListener writes them to
 * preferences. The flags come from preferences on a fresh start, or from the instance-state Bundle
 * after recreation. The card reader option appears only on HCE devices and needs a MAC address. If
 * none can be read, a yes/no dialog offers to turn Wi-Fi on, MacAddressTask then polls for the
 * address behind a cancelable progress dialog, and onMacAddressResult stores it and checks the
 * box. Wi-Fi turned on this way is turned off again when the fetch ends or is cancelled, onPause
 * included.
 */
package eu.sellalin.ineoprint.ui.settings.nfc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.common.CmnAlertDialogFragment;
import eu.sellalin.ineoprint.ui.common.CmnYesNoDialogFragment;
import eu.sellalin.ineoprint.ui.common.PSMAsyncTask;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;
import jp.co.dalvolor.sdk.util.Logger;
import jp.co.dalvolor.sdk.util.NetworkUtil;

public class NfcSettingActivity extends PSMFragmentActivity implements CmnYesNoDialogFragment.ResultListener {

    /**
     * Log tag that CardReaderCheckedListener and SaveClickListener in this package also use.
     */
    static final String TAG8 = NfcSettingActivity.class.getSimpleName();

    /**
     * Set only in onResult, before Wi-Fi is turned on. When false, onMacAddressResult and
     * cancelMacAddressFetch turn Wi-Fi back off.
     */
    private boolean wifiWasEnabled;

    /** MACアドレス取得タスク */
    private MacAddressTask macAddressTask;

    /**
     * Pending values that the listeners change directly; they reach preferences only through
     * SaveClickListener.
     */
    AppPreferences.NfcAuthSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_nfc_activity);

        // Loaded before any checkbox is set up, so each box starts from these values.
        settings = loadSettings(savedInstanceState);

        // NFC機能設定
        View v = findViewById(R.id.settings_nfc_item_nfcfunc_switch);
        CheckBox sw = (CheckBox) v;
        // The box is checked before its listener is attached, so setting the starting value does
        // not fire the listener.
        sw.setChecked(settings.nfcFuncEnabled);
        sw.setOnCheckedChangeListener(new NfcFuncCheckedListener(this));

        // アクティブタグ認証
        v = findViewById(R.id.settings_nfc_item_activetag_switch);
        sw = (CheckBox) v;
        sw.setChecked(settings.activeTagAuthEnabled);
        sw.setOnCheckedChangeListener(new ActiveTagCheckedListener(this));

        // カードリーダ
        if (isHceSupported()) {
            // HCE対応端末の場合のみカードリーダ設定を表示する
            v = findViewById(R.id.settings_nfc_item_title_cardreader);
            v.setVisibility(View.VISIBLE);
            v = findViewById(R.id.settings_nfc_item_cardreader_switch);
            sw = (CheckBox) v;
            // Setting a stored true here with no listener attached yet avoids rerunning the MAC
            // lookup and explanation dialog on every start.
            sw.setChecked(settings.cardReaderAuthEnabled);
            sw.setOnCheckedChangeListener(createCardReaderListener());
            findViewById(R.id.settings_nfc_item_cardidconf_label).setOnClickListener(new IdCardNumberClickListener(this));

            // Sets the card ID label's color and clickability to match the starting value.
            updateCardReaderLabel(settings.cardReaderAuthEnabled);
        }

        // OK ボタン
        View okBtn = findViewById(R.id.btn_ok);
        okBtn.setOnClickListener(new SaveClickListener(this));

    }

    /**
     * カードリーダ設定変更リスナーを生成する
     * 
     * @return カードリーダ設定変更リスナー
     */
    private CompoundButton.OnCheckedChangeListener createCardReaderListener() {
        // Returns a new instance each call. It is used at setup and again when onMacAddressResult
        // reattaches a listener.
        return new CardReaderCheckedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops a running fetch when the screen leaves the foreground, restoring Wi-Fi and
        // removing the progress dialog; with no fetch running it does nothing.
        cancelMacAddressFetch();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match those read in loadSettings.
        outState.putBoolean("NFC_FUNC_SETTING_PARAM", settings.nfcFuncEnabled);
        outState.putBoolean("NFC_ACTIVE_TAG_AUTH_SETTING_PARAM", settings.activeTagAuthEnabled);
        outState.putBoolean("NFC_CARD_READER_AUTH_SETTING_PARAM", settings.cardReaderAuthEnabled);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same Bundle that onCreate already read, so the new object holds the values the
        // checkboxes were set to.
        settings = loadSettings(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            // ホームボタン押下時はランチャー画面に戻る
            Intent intent = new Intent();
            intent.setClass(this, KMLauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * NFC設定を読み込む
     * 
     * @param bundle
     *            保存状態（nullの場合は保存済み設定を読み込む）
     * @return NFC設定
     */
    private AppPreferences.NfcAuthSettings loadSettings(Bundle bundle) {
        AppPreferences.NfcAuthSettings settings;
        // A null Bundle means a fresh start, so stored preferences are used. Otherwise the Bundle
        // is read, and any missing key reads as false.
        if (null == bundle) {
            settings = AppPreferences.getInstance().getNfcAuthSettings(this);
        } else {
            settings = new AppPreferences.NfcAuthSettings();
            settings.nfcFuncEnabled = bundle.getBoolean("NFC_FUNC_SETTING_PARAM");
            settings.activeTagAuthEnabled = bundle.getBoolean("NFC_ACTIVE_TAG_AUTH_SETTING_PARAM");
            settings.cardReaderAuthEnabled = bundle.getBoolean("NFC_CARD_READER_AUTH_SETTING_PARAM");
        }
        return settings;
    }

    /**
     * HCEに対応した端末かどうかを返す
     * 
     * @return true：HCE対応端末
     */
    @SuppressLint("InlinedApi")
    private boolean isHceSupported() {
        // FEATURE_NFC_HOST_CARD_EMULATION exists from KitKat on, so older versions report no
        // support without querying.
        if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
            PackageManager pm = getPackageManager();
            return pm.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION);
        } else {
            return false;
        }
    }

    /**
     * カードリーダ認証の説明ダイアログを表示する
     */
    final void showCardReaderDialog() {
        CmnAlertDialogFragment dlg = CmnAlertDialogFragment.newInstance(R.string.nfc_setting_dlg_title_ic_card,
                R.string.nfc_setting_dlg_message_card_reader);
        dlg.setCancelable(true);
        dlg.show(getSupportFragmentManager(), CmnAlertDialogFragment.class.getSimpleName());
    }

    /**
     * Yes/Noダイアログの結果コールバック
     * 
     * @param requestCode
     *            リクエストコード
     * @param resultCode
     *            DialogInterface.BUTTON_POSITIVE/BUTTON_NEGATIVE
     */
    @Override
    public void onResult(int requestCode, int resultCode) {
        // Only WIRELESS_LAN_ON is handled. On a negative answer nothing happens, and the box stays
        // unchecked because CardReaderCheckedListener already unchecked it.
        switch (requestCode) {
        case WIRELESS_LAN_ON:
            if (DialogInterface.BUTTON_POSITIVE == resultCode) {
                WifiManager wifiMng = (WifiManager) getSystemService(Context.WIFI_SERVICE);

                // MACアドレス取得のため無線LANを有効にする
                wifiWasEnabled = wifiMng.isWifiEnabled();
                // Recorded before any change, so the later paths know whether they must switch
                // Wi-Fi off.
                if (!wifiWasEnabled) {
                    boolean result = wifiMng.setWifiEnabled(true);
                    // If Wi-Fi cannot be turned on, no task starts and the box stays unchecked.
                    if (!result) {
                        Logger.log(TAG8, "failed to WifiManager.setWifiEnabled()");
                        Toast.makeText(getApplicationContext(), R.string.nfc_setting_save_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // プログレスダイアログの表示
                showMacProgressDialog();

                // MACアドレスをバックグラウンドで取得する
                macAddressTask = new MacAddressTask();
                // Started with an empty Void array, which doInBackground casts back to Void[].
                macAddressTask.activate(new Void[0]);
            }

            break;
        default:
            ;
        }
    }

    /**
     * MACアドレス取得完了時の処理
     * 
     * @param macAddress
     *            MACアドレス
     */
    private void onMacAddressResult(String macAddress) {
        // キャンセル済みの場合は何もしない
        if (null != macAddressTask) {
            // A null task means cancelMacAddressFetch already cleaned up, so a late result is
            // ignored. Clearing the task here also keeps a later cancel from cleaning up twice.
            macAddressTask = null;

            // 無線LANを元の状態に戻す
            if (!wifiWasEnabled) {
                // Wi-Fi is restored before the result is checked, so it is switched off on failure
                // too.
                disableWifi();
            }
            // プログレスダイアログを閉じる
            dismissMacProgressDialog();

            // An empty or null result means polling ran out, was cancelled or was interrupted.
            if (TextUtils.isEmpty(macAddress)) {
                // MACアドレス取得失敗
                Logger.log(TAG8, "Get MAC address failed");
                Toast.makeText(getApplicationContext(), R.string.nfc_setting_save_error, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!AppPreferences.getInstance().setCardIdMacAddress(this, macAddress)) {
                // Preferencesへの保存に失敗した
                Logger.log(TAG8, "NFC Function Setting write failed");
                Toast.makeText(getApplicationContext(), R.string.nfc_setting_save_error, Toast.LENGTH_SHORT).show();
                return;

            }
            // Set only after the address is stored, so the flag is never true without a saved MAC
            // address.
            settings.cardReaderAuthEnabled = true;
            // リスナーを外してからチェック状態を更新する
            View v = findViewById(R.id.settings_nfc_item_cardreader_switch);
            CheckBox sw = (CheckBox) v;
            // With the listener detached, setChecked does not run CardReaderCheckedListener, which
            // would show the explanation dialog a second time after the call below.
            sw.setOnCheckedChangeListener(null);
            sw.setChecked(settings.cardReaderAuthEnabled);
            sw.setOnCheckedChangeListener(createCardReaderListener());
            updateCardReaderLabel(settings.cardReaderAuthEnabled);

            showCardReaderDialog();
        }
    }

    /**
     * プログレスダイアログを表示する
     */
    private void showMacProgressDialog() {
        // Shown under its class name as the tag, which dismissMacProgressDialog uses to find it.
        DialogFragment pd = new GetMacAddressProgressDialogFragment();
        pd.show(getSupportFragmentManager(), GetMacAddressProgressDialogFragment.class.getSimpleName());

    }

    /**
     * プログレスダイアログを閉じる
     */
    private void dismissMacProgressDialog() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment frag = fm.findFragmentByTag(GetMacAddressProgressDialogFragment.class.getSimpleName());
        // The lookup can return null when no dialog with that tag is attached, so the null check
        // guards the dismiss.
        if (null != frag) {
            ((GetMacAddressProgressDialogFragment) frag).dismiss();
        }
    }

    /**
     * MACアドレス取得をキャンセルする
     */
    public void cancelMacAddressFetch() {
        // Acts only while a task exists, so extra calls do nothing. The Cancel button, onCancel
        // and onPause can all reach this method.
        if (null != macAddressTask) {
            // cancel(true) interrupts the task's sleep; the loop also checks isCancelled after
            // each one-second wait.
            macAddressTask.cancel(true);
            macAddressTask = null;

            if (!wifiWasEnabled) {
                disableWifi();
            }

            dismissMacProgressDialog();

            // The canceled message is shown only when a fetch was actually stopped.
            Toast.makeText(getApplicationContext(), R.string.common_canceled_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 無線LANを無効にする
     */
    private void disableWifi() {
        WifiManager wifiMng = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // A failure is only logged, and Wi-Fi may stay on.
        boolean result = wifiMng.setWifiEnabled(false);
        if (!result) {
            Logger.log(TAG8, "failed to WifiManager.setWifiEnabled()");
        }
    }

    /**
     * カードID確認項目の有効状態を更新する
     *
     * @param cardReaderEnabled カードリーダ認証の有効状態
     */
    final void updateCardReaderLabel(boolean cardReaderEnabled) {
        TextView label = (TextView) findViewById(R.id.settings_nfc_item_cardidconf_label);
        // 有効時はカードリーダ項目のラベルと同じ色にする
        TextView labelNfc = (TextView) findViewById(R.id.settings_nfc_item_label_cardreader);
        // The card reader label's own default color is used, so an enabled card ID label matches
        // it.
        int labelNfcColor = labelNfc.getTextColors().getDefaultColor();
        // A disabled label turns grey and is not clickable, so IdCardNumberClickListener cannot
        // open the card ID screen.
        label.setTextColor(cardReaderEnabled ? labelNfcColor : getResources().getColor(R.color.gray));
        label.setClickable(cardReaderEnabled);
    }

    /**
     * MACアドレス取得タスク
     */
    private class MacAddressTask extends PSMAsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread; onPostExecute later passes the string to notifyResult.
            return fetchMacAddress((Void[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            notifyResult((String)result);

        }

        protected String fetchMacAddress(Void...params) {
            String macAddress = null;
            try {
                // Waits before each read: the first read comes after 1 second. After the sixtieth,
                // wait is 60000 and the loop ends, so there are at most 60 reads.
                long wait = 0;
                // 1秒ごとに最大60秒間取得を試みる
                while(wait < 60000) {
                    Thread.sleep(1000);
                    wait += 1000;

                    if (isCancelled()) {
                        // Since the loop breaks on a non-empty address, the value returned here is
                        // always null or empty.
                        return macAddress;
                    }
                    macAddress = NetworkUtil.getMacAddress(NfcSettingActivity.this);
                    // The first non-empty read ends polling at once.
                    if(!TextUtils.isEmpty(macAddress)) {
                        break ;
                    }
                }
            } catch (InterruptedException e) {
            }
            // An interrupt from cancel(true) also ends up here, returning the last value read.
            return macAddress;
        }
        
        protected void notifyResult(String result) {
            // Runs the base onPostExecute before onMacAddressResult handles the address.
            super.onPostExecute(result);
            onMacAddressResult(result);
        }
    }

    /**
     * MACアドレス取得中のプログレスダイアログ
     */
    public static class GetMacAddressProgressDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Texts come from the host activity's resources.
            Resources res = getActivity().getResources();
            String message = res.getString(R.string.edit_progress_dlg_message);
            String cancelTitle = res.getString(android.R.string.cancel);

            ProgressDialog pd = new ProgressDialog(getActivity());
            pd.setTitle(R.string.nfc_setting_dlg_title_ic_card);
            pd.setMessage(message);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // A touch outside does not close the dialog. Back still cancels it, which reaches
            // onCancel and stops the fetch.
            pd.setCanceledOnTouchOutside(false);
            // The Cancel button stops the fetch through CancelMacDialogListener.
            pd.setButton(AlertDialog.BUTTON_NEGATIVE, cancelTitle, new CancelMacDialogListener(this));
            return pd;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            ((NfcSettingActivity) getActivity()).cancelMacAddressFetch();
        }
    }

    final void showWirelessLanOffDialog() {
        // The WIRELESS_LAN_ON request code routes the answer to the matching case in onResult.
        CmnYesNoDialogFragment dlg = new CmnYesNoDialogFragment(this, WIRELESS_LAN_ON, R.string.nfc_setting_dlg_title_ic_card,
                R.string.nfc_setting_dlg_message_wireless_lan_off);
        dlg.show(getSupportFragmentManager(), CmnYesNoDialogFragment.class.getSimpleName());
    }

    /**
     * Request code for the Wi-Fi yes/no dialog, matched in onResult.
     */
    private static final int WIRELESS_LAN_ON = 1;

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        String className = fragment.getClass().getSimpleName();
        // Every CmnYesNoDialogFragment that attaches to this activity gets it as listener. A
        // dialog rebuilt by the fragment manager after recreation still reaches onResult.
        if (CmnYesNoDialogFragment.class.getSimpleName().equals(className)) {
            ((CmnYesNoDialogFragment)fragment).setListener(this);
        }
    }
}
