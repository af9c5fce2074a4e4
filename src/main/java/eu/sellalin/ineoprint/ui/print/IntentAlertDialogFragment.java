/*
 * Builds an info-icon alert whose title and message come from string resource IDs stored in the
 * fragment arguments under the two keys below. When the title ID is 0, which is also what
 * Bundle.getInt returns for an absent key, the dialog is built without a title. Both the OK button
 * and cancellation go to the same clickListener; a cancel is reported as BUTTON_NEGATIVE.
 * Arguments must be set before the dialog is created, because getArguments() is dereferenced
 * without a null check.
 */
package eu.sellalin.ineoprint.ui.print;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;

/**
 * Alertダイアログのフラグメント
 */
public class IntentAlertDialogFragment extends PSMDialogFragment {
    private static final String KEY_TITLE_ID = "title_id";
    private static final String KEY_MESSAGE_ID = "message_id";

    /**
     * Handles OK clicks and, through onCancel, cancellations; while it is null, OK only dismisses
     * the dialog and a cancel does nothing.
     */
    private DialogInterface.OnClickListener clickListener = null;

    /**
     * Alertダイアログの生成処理。
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;

        int titleId = getArguments().getInt(KEY_TITLE_ID);
        int messageId = getArguments().getInt(KEY_MESSAGE_ID);
        // The two branches differ only in setTitle; a 0 ID would not name a valid string resource.
        if (titleId == 0) {
            dialog = new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.dialog_info)   // アイコン
                    .setMessage(messageId)        // メッセージ
                    .setPositiveButton(R.string.dialog_ok, clickListener)// Positive(OK)ボタン
                    .setOnCancelListener(this).create();
        } else {
            dialog = new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.dialog_info)   // アイコン
                    .setTitle(titleId)            // タイトル
                    .setMessage(messageId)        // メッセージ
                    .setPositiveButton(R.string.dialog_ok, clickListener)// Positive(OK)ボタン
                    .setOnCancelListener(this).create();
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (this.clickListener != null) {
            // Cancelling is reported as a negative click so the listener can handle it in the same
            // place as button presses.
            this.clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
        }
    }
}
