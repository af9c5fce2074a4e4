/*
 * Shows the NFC announcement layout with a checkbox, writes the checkbox state to AppPreferences
 * when OK is pressed, and then notifies a ConfirmListener. The state is held in checked. It starts
 * from the stored preference and survives recreation through the saved-instance bundle under
 * "mCheck". It is package-private, so same-package classes such as NfcAnnounceCheckListener can
 * reach it. setCancelable(false) leaves the OK button as the way out of the dialog.
 */
package eu.sellalin.ineoprint.ui.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.Logger;

/**
 *
 * NFC機能に関するアラームダイアログ<BR>
 *
 */
public class NfcAnnounceDialogFragment extends PSMDialogFragment
        implements DialogInterface.OnClickListener {
    private static final String TAG = NfcAnnounceDialogFragment.class.getName();
    /**
     * Overwritten in onCreate, either from saved state or from the preference.
     */
    boolean checked = false;
    private ConfirmListener listener;

    public static NfcAnnounceDialogFragment newInstance(final ConfirmListener listener) {
        final NfcAnnounceDialogFragment fragment = new NfcAnnounceDialogFragment();
        // The listener is kept only in this field; it is not put in the arguments or in the
        // saved-state bundle.
        fragment.setListener(listener);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the preference, so a toggle that has not been written
        // yet survives a rotation.
        if (savedInstanceState != null) {
            checked = savedInstanceState.getBoolean("mCheck", false);
        }
        else {
            checked = AppPreferences.getInstance().isNfcAnnounceDisp(getActivity());
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("mCheck", checked);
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
                getActivity().getLayoutInflater().inflate(
                        R.layout.nfc_announce_dialog_fragment, null);

        if(view != null) {
            final CheckBox check = (CheckBox) view.findViewById(R.id.nfc_announce_check_box);
            if(check != null){
                // The initial state is set before the change listener is attached, so this
                // setChecked does not reach the listener.
                check.setChecked(checked);
                check.setOnCheckedChangeListener(new NfcAnnounceCheckListener(this));
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        //レイアウトセット
        builder.setView(view);
        builder.setIcon(R.drawable.dialog_info);
        builder.setTitle(R.string.nfc_setting_function);
        // 「OK」ボタン
        builder.setPositiveButton(R.string.confirm_dlg_positive_btn, this);

        setCancelable(false);
        return builder.create();
    }

    /**
     * NFC情報・確認ダイアログイベントリスナー セッター
     * @param listener イベントリスナー
     */
    public void setListener(final ConfirmListener listener) {
        this.listener = listener;
        return;
    }

    /**
     * NFC情報・確認ダイアログ ボタンクリックイベントリスナー
     * @param dialogInterface
     * @param which ボタンの識別子
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

        if (getActivity() == null) {
            Logger.logError(TAG, "getActivity() is null. onClick().");

        } else {
            // The preference is written only while attached. A failed write is logged, but the
            // flow continues.
            if (!AppPreferences.getInstance().setNfcAnnounceDisp(getActivity(), checked)) {
                Logger.logError(TAG, "writeNfcAnnounce（） result is false.");
            }
        }
        // Called whether or not the activity was present or the write succeeded.
        listener.onConfirmed();
    }

    /** NFC情報・確認ダイアログ イベントリスナー */
    public interface ConfirmListener {

        /** 確認ボタン イベント */
        void onConfirmed();
    }
}
