/*
 * Base activity that turns NFC tags, received while it is in the foreground, into subclass hooks
 * or an error dialog. onCreate builds a single-top PendingIntent back to the activity's own class.
 * onResume enables foreground dispatch with it and onPause disables it, so tags arrive through
 * onNewIntent. Tags carrying NDEF are analyzed by NfcTagReader: readable ones go to onReadAutoTag,
 * a third analysis result starts an NfcAdditionalInfoTask that answers in
 * onCompleteGetAdditionalInfo, and failures update a single reused error dialog. The additional
 * read needs isAvailableNfcTouch to return true, and error dialogs also need the NFC function
 * setting to be on. The base isAvailableNfcTouch returns false, so both depend on a subclass
 * override.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.nfcutil.NfcAdditionalInfoTask;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagAnalyzeData;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagLauncher;
import eu.sellalin.ineoprint.ui.nfcutil.NfcTagReader;
import eu.sellalin.ineoprint.ui.log.Logger;

public class PSMActivity extends Activity
    implements NfcAdditionalInfoTask.AdditionalInfoCallback{

    private static final String TAG = PSMActivity.class.getSimpleName();

    // NFC
    protected NfcAdapter mNfcAdapter = null;
    /**
     * Built once in onCreate with request code 0 and no flags, and reused on every onResume.
     */
    protected PendingIntent mNfcPendingIntent = null;
    /**
     * At most one error dialog exists at a time. showErrDialog updates this one instead of
     * stacking new dialogs.
     */
    private AlertDialog mAlertDialog = null;
    /**
     * Non-null while an additional read is running. onPause cancels the task, and
     * onCompleteGetAdditionalInfo clears the field.
     */
    private NfcAdditionalInfoTask mGetAdditionalInfoTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null on devices without NFC; each later use checks for null.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

        Intent i = new Intent(this, this.getClass());
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Uses this.getClass(), so a subclass receives tags in its own class. SINGLE_TOP makes
        // dispatch reuse the running instance through onNewIntent instead of starting a new one.
        mNfcPendingIntent = PendingIntent.getActivity(this, 0, i, 0);

        final ActionBar actionBar = getActionBar();
        if(actionBar != null){
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        String[][] techListsArray = null;

        if(mNfcAdapter != null) {
            // With null filters and tech lists, the platform sends every tag to this activity as
            // ACTION_TAG_DISCOVERED. That is why onNewIntent also checks for EXTRA_NDEF_MESSAGES.
            mNfcAdapter.enableForegroundDispatch(this, mNfcPendingIntent, null, techListsArray);
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        String newIntentAction = newIntent.getAction();
        // NDEF tags are parsed, whichever action delivers them. TAG and TECH intents without NDEF
        // messages are reported as the no-ID error.
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(newIntentAction)
                || newIntent.hasExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)) {
            onReadNfcTag(newIntent);
        } else if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(newIntentAction)) {
            dismissTagErrorDialog();
            onNfcTagErrorNotify(R.string.ec_nfc_no_id_message);
        } else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(newIntentAction)) {
            dismissTagErrorDialog();
            onNfcTagErrorNotify(R.string.ec_nfc_no_id_message);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mNfcAdapter != null) {
            // Foreground dispatch must be turned off before the activity leaves the foreground,
            // which is why it is paired with the enable in onResume.
            mNfcAdapter.disableForegroundDispatch(this);
        }

        if (mGetAdditionalInfoTask != null) {
            // キャンセル
            mGetAdditionalInfoTask.cancelRead();
            // Clearing the field means a later onPause does not cancel the same task again.
            mGetAdditionalInfoTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // ダイアログ破棄
        dismissTagErrorDialog();
    }

    /**
     * NFCタグの更新通知
     * @param receivedIntent NFCタグのIntent
     */
    protected void onReadNfcTag(Intent receivedIntent) {
        // ダイアログ破棄
        dismissTagErrorDialog();
        // The reader analyzes the intent. Results 1 and 2 are handled alike, result 3 starts the
        // additional read, and any other result is reported as the no-ID error.
        NfcTagReader reader = new NfcTagReader(receivedIntent);
        Tag tag = reader.getTag(receivedIntent);
        switch (reader.analyze()) {
            case 1:
            case 2:
                NfcTagAnalyzeData data = reader.getAnalyzedData();

                // Here any status outside 1 to 3, including 0, reaches onReadAutoTag.
                // onCompleteGetAdditionalInfo, by contrast, forwards only status 0.
                switch (NfcTagLauncher.getStatusCode(data))
                {
                    // エラーコード
                    case 1:
                        onNfcTagErrorNotify(R.string.ec_nfc_no_id_message);
                        break;

                    // エラーコード
                    case 2:
                        onNfcTagErrorNotify(R.string.ec_nfc_tag_error_message);
                        break;

                    case 3:
                        onNfcTagErrorNotify(R.string.nfc_message_erp);
                        break;

                    default:
                        onReadAutoTag(data,  tag);
                        break;
                }
                break;

            case 3:
                // With the base isAvailableNfcTouch returning false, result 3 does nothing.
                if (isAvailableNfcTouch()) {
                    mGetAdditionalInfoTask = new NfcAdditionalInfoTask(this, this, tag);
                    mGetAdditionalInfoTask.activate(new Tag[]{tag});
                    // Called right after the task starts, before its result comes back through
                    // onCompleteGetAdditionalInfo.
                    onSaveSettingParam();
                }
                break;
            default:
                onNfcTagErrorNotify(R.string.ec_nfc_no_id_message);
                break;
        }
    }

    /**
     * NFC AutoTag読取通知
     */
    protected void onReadAutoTag(NfcTagAnalyzeData data,  Tag tag) {
    }

    /**
     * NFC プリンタタグ解析通知
     */
    protected void onReadPrintTag(NfcTagAnalyzeData data) {
    }

    /**
     * NFC スキャンタグ解析通知
     */
    protected void onReadScanTag(NfcTagAnalyzeData data) {
    }

    /**
     * NFC MFP登録タグ解析通知
     */
    protected void onReadMfpRegistTag(NfcTagAnalyzeData data) {
    }

    private void showErrDialog(int messageId) {
        // If a dialog is already present, only its message changes and it stays on screen.
        // Otherwise a new dialog is built and shown.
        if (mAlertDialog != null) {
            mAlertDialog.setMessage(getString(messageId));
        } else {
            mAlertDialog = createDialog(messageId);
            mAlertDialog.show();
        }
    }

    private AlertDialog createDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.dialog_info);
        builder.setTitle(R.string.common_error_dialog_title);
        builder.setMessage(messageId);
        // 「OK」ボタン
        builder.setNegativeButton(R.string.dialog_ok, new TagErrorOkListener(this));
        // キャンセル時のイベントハンドラ設定
        builder.setOnCancelListener(new TagErrorCancelListener(this));
        return builder.create();
    }

    /**
     * ダイアログを閉じる メンバ設定のnull化
     */
    public void dismissTagErrorDialog() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            // Clearing the field makes the next error build and show a new dialog instead of
            // updating one that was dismissed.
            mAlertDialog = null;
        }
    }

    /**
     * NFCタグのエラーコード通知
     * @param code エラーメッセージID
     */
    protected void onNfcTagErrorNotify(int code) {
        // Both conditions must hold. With the base isAvailableNfcTouch returning false, this class
        // on its own never shows the dialog.
        if ( AppPreferences.getInstance().isNfcFuncSetting(this)  &&  isAvailableNfcTouch()) {
            showErrDialog(code);
        }
    }

    /**
     * NFCタッチオン機能付き端末かの判定
     */
    protected boolean isAvailableNfcTouch() {
        // Subclasses on devices that support NFC touch override this to enable the additional read
        // and error dialogs.
        return false;
    }

    @Override
    public void onCompleteGetAdditionalInfo(byte[] additional, Tag tag) {
        // タスクを終了
        mGetAdditionalInfoTask = null;
        // A null result is reported with the connection-error message.
        if (additional == null) {
            onNfcTagErrorNotify(R.string.nfc_addinfo_connect_error_dlg_message);
        }
        else {
            NfcTagReader nfcTagReader = new NfcTagReader();
            NfcTagAnalyzeData data = nfcTagReader.parseBinary(additional);
            // Only status 0 goes to onReadAutoTag. Statuses 1 to 3 show their errors, and any
            // other status is only logged.
            switch (NfcTagLauncher.getStatusCode(data))
            {
                case 0:
                    onReadAutoTag(data, tag);
                    break;
                // エラーコード
                case 1:
                    onNfcTagErrorNotify(R.string.ec_nfc_no_id_message);
                    break;
                // エラーコード
                case 2:
                    onNfcTagErrorNotify(R.string.ec_nfc_tag_error_message);
                    break;
                case 3:
                    onNfcTagErrorNotify(R.string.nfc_message_erp);
                    break;

                default:
                    Logger.logError(TAG, "default case at onCompleteGetAdditionalInfo");

                    break;
            }
        }
    }

    protected void onSaveSettingParam() {
    }
}
