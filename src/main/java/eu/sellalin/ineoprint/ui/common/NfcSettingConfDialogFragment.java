/*
 * Asks Yes or No about turning on the NFC function setting. showIfNeeded adds the fragment only
 * when AppPreferences reports the setting is still off. Yes writes true to that preference and
 * shows a toast if the write succeeds. Afterwards, either button's id is passed to the
 * SettingResultListener.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.Logger;

/**
 *
 * NFC機能の設定を行うかを選択するためのダイアログ<BR>
 *
 */
public class NfcSettingConfDialogFragment extends PSMDialogFragment
        implements DialogInterface.OnClickListener {
    private static final String TAG = NfcSettingConfDialogFragment.class.getName();

    /**
     * Set only by newInstance. A null listener is allowed; onClick checks for it.
     */
    private SettingResultListener	listener = null;	/**< 結果通知インターフェース */
    private AlertDialog             dialog = null;

    public static NfcSettingConfDialogFragment newInstance(final SettingResultListener listener) {
        final NfcSettingConfDialogFragment fragment = new NfcSettingConfDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getActivity() == null) {
            Logger.logError(TAG, "getActivity() is null. onCreateDialog() return null.");
            return null;
        }
        // The built dialog is kept in the field as well as being returned to DialogFragment.
        dialog = new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.dialog_info)
                .setTitle(R.string.nfc_setting_function)
                .setMessage(R.string.nfc_setting_dialog_message)
                .setPositiveButton(R.string.dialog_yes, this)
                .setNegativeButton(R.string.dialog_no, this)
                .create();
        // Blocks dismissal by touches outside the dialog, so the user has to pick a button.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Returns false without adding anything when the setting is already on, and true once the add
     * has been committed. commitAllowingStateLoss lets the add go through even after the
     * activity's state was saved, at the cost of the fragment not being restored with that state.
     */
    public boolean showIfNeeded(Context applicationContext, FragmentManager fm) {
        if (AppPreferences.getInstance().isNfcFuncSetting(applicationContext)) {
            return false;
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(this, "nfc_setting_conf");
        ft.commitAllowingStateLoss();
        return true;
    }

    /**
     * 設定ボタン押下イベント
     * @param dialog ダイアログ(未使用)
     * @param which どのボタンが押されたか
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only Yes touches the preference. No goes straight to the listener.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            FragmentActivity activity = getActivity();

            if (activity != null) {
                if (!AppPreferences.getInstance().setNfcFuncSetting(activity, true)) {
                    Logger.logError(TAG,"NFC Function Setting write failed");
                }
                else {
                    // The toast appears only after a successful write; a failed write is just
                    // logged.
                    ToastHelper.showToastById(activity, R.string.nfc_setting_dialog_set_toast_message);
                }
            } else {
                Logger.logError(TAG,"getActivity() is null. setDefaultAction() failed.");
            }
        }

        if (listener != null) {
            // Both buttons reach here, so the listener receives which as either BUTTON_POSITIVE or
            // BUTTON_NEGATIVE.
            listener.onButtonClicked(which);
        }

    }

    /**
     * 結果通知インターフェース
     */
    public interface SettingResultListener {
        /**
         * ボタンが押された通知
         * @param which ボタンの種類DialogInterface.BUTTON_POSITIVE<BR>
         *              DialogInterface.BUTTON_NEGATIVE
         */
        void onButtonClicked(int which);
    }
}
