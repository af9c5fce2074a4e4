/*
 * Shows a three-button dialog whose title, message and setting-button text are worded for printing
 * or for scanning, depending on mode. showWithMode stores the mode and adds the fragment under the
 * tag "nfc_start_conf" unless a fragment with that tag is already present. dismissWithResult
 * closes the dialog and hands a selection and the mode to the ModeListener. It is package-private,
 * so same-package classes such as the button listeners created in onCreateDialog can call it.
 * Because the listener and mode are plain fields that are not saved, a recreated instance
 * dismisses itself in onCreate.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.Logger;

/**
 *
 * NFC機能で設定を行うかを選択するためのダイアログ<BR>
 *
 */
public class NfcStartConfDialogFragment extends DialogFragment {
    /**
     * Used as the log tag, including in the static isShowing.
     */
    private static final String TAG = NfcStartConfDialogFragment.class.getName();

	/** 処理結果通知インターフェース */
    private ModeListener listener = null;
    // 0:プリント 1:スキャン
    private int mode = 0;

    /**
     * The listener is stored only in the field, never in the arguments.
     */
    public static NfcStartConfDialogFragment newInstance(final ModeListener listener) {
        final NfcStartConfDialogFragment fragment = new NfcStartConfDialogFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // After recreation, listener would be null and mode back to 0, so the restored dialog
            // is closed instead of being shown with lost state.
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if (getActivity() == null) {
            Logger.logError(TAG, "getActivity() is null. onCreateDialog() return null.");
            // When detached, the dialog is not built and the failure is only logged.
            return null;
        }

        final View view =
                getActivity().getLayoutInflater().inflate(R.layout.nfc_start_conf_dialog_fragment, null);

        // The three buttons and the message view are used without null checks, so the layout must
        // contain all four ids.
        final Button btnYes = (Button) view.findViewById(R.id.nfc_start_bt_yes);
        btnYes.setOnClickListener(new NfcStartConfOption1Listener(this));

        final Button btnNo = (Button) view.findViewById(R.id.nfc_start_bt_no);
        btnNo.setOnClickListener(new NfcStartConfOption0Listener(this));

        final Button btnSetting = (Button) view.findViewById(R.id.nfc_start_bt_setting);
        btnSetting.setOnClickListener(new NfcStartConfOption2Listener(this));

        final TextView msg = (TextView) view.findViewById(R.id.nfc_start_conf_msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // mode must be set through showWithMode before the dialog is created. Values other than 1
        // and 0 log an error and leave the button and message with the layout's text and the
        // dialog with no title.
        switch (mode) {
            case 1:
                btnSetting.setText(R.string.nfc_start_conf_scan_setting_button);
                msg.setText(R.string.nfc_start_conf_scan_message);
                builder.setTitle(R.string.nfc_start_conf_scan_title);
                break;

            case 0:
                btnSetting.setText(R.string.nfc_start_conf_print_setting_button);
                msg.setText(R.string.nfc_start_conf_print_message);
                builder.setTitle(R.string.nfc_start_conf_print_title);
                break;

            default:
                Logger.logError(TAG, "NfcStartConfDialog Mode is not select.");
                break;
        }

        builder.setIcon(R.drawable.dialog_info);
        //レイアウトセット
        builder.setView(view);

        // Back and outside touches cannot close the dialog, so only the buttons end it.
        setCancelable(false);
        return builder.create();
    }

    // listener処理
    void dismissWithResult(int select){
        // The dialog is dismissed before the listener runs. For example, after showWithMode(fm,
        // 1), a selection s arrives as onModeSelected(s, 1).
        dismiss();
        if(listener != null){
            listener.onModeSelected(select, mode);
        }
    }

    /**
     * 選択项目設定
     * @param mode mode
     */
    public boolean showWithMode(FragmentManager fm, int mode) {
        // A null manager is logged and reported as not shown.
        if (fm == null) {
            Logger.logError(TAG, "FragmentManager is null at  showIfNeed().");
            return false;
        }
        // If a fragment with the tag already exists, this instance is not added, its mode is left
        // unchanged, and false is returned.
        if (!isShowing(fm)) {
            this.mode = mode;
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, "nfc_start_conf");
            // commitAllowingStateLoss lets the add proceed after state was saved; such an add is
            // not kept in that saved state.
            ft.commitAllowingStateLoss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static, so callers can test for a visible dialog without an instance. It looks up only the
     * "nfc_start_conf" tag and returns false for a null manager.
     */
    public static boolean isShowing(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            Logger.logError(TAG, "FragmentManager is null at  isShowDialog().");
            return false;
        }
        final Fragment fragment = fragmentManager.findFragmentByTag("nfc_start_conf");
        if (fragment != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * NFCモード取得インターフェース
     */
    public interface ModeListener {
        /**
         * 結果取得
         * @param mode 構成選択
         */
        void onModeSelected(int ret, int mode);
    }
}
