/*
 * Asks the user to confirm starting a print on the target device, whose name is inserted into the
 * message. When the host activity implements PSMCallback it is kept as the listener, and a Yes
 * click sends ResultCode 1001 to it. No has no listener, so it only dismisses the dialog. Touching
 * outside the dialog does not close it.
 */
package eu.sellalin.ineoprint.ui.print;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AbsPrintScanActivity;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;
import eu.sellalin.ineoprint.ui.common.ResultCode;

public class PrintIsStartDialogFragment extends PSMDialogFragment implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

    private PSMCallback listener;

    public static PrintIsStartDialogFragment newInstance() {
        PrintIsStartDialogFragment fragment = new PrintIsStartDialogFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host does not implement PSMCallback, the listener stays null and a Yes click has
        // no effect.
        if (activity instanceof PSMCallback) {
            this.listener = (PSMCallback)activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The name falls back in the order selected MFP, then product name, then empty string, so
        // the message always receives a non-null value.
        String message = getTargetName();

        // ダイアログを作る
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.drawable.dialog_info);

        // タイトル
        builder.setTitle(R.string.print_start_print_dialog_title);

        // メッセージ
        builder.setMessage(this.getString(R.string.print_printing_conf_dialog_message, message));

        // ボタン
        builder.setPositiveButton(R.string.dialog_yes, this);
        // A null listener makes No simply dismiss the dialog without notifying anyone.
        builder.setNegativeButton(R.string.dialog_no, null);

        Dialog d = builder.create();
        // This keeps a stray tap outside the dialog from closing it; the user has to choose a
        // button.
        d.setCanceledOnTouchOutside(false);

        return d;
    }

    /**
     * ボタン押し　処理取得
     * @param dialog ダイアログ
     * @param which Dialogの押下ボタン
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if ((which == Dialog.BUTTON_POSITIVE)) {
            if (this.listener != null) {
                // Only the positive button reaches here; 1001 is the code this dialog sends to the
                // activity.
                this.listener.accept(new ResultCode(1001));
            }
        }
    }

    private String getTargetName()
    {
        String targetName = "";

        // The host must be an AbsPrintScanActivity, otherwise the cast throws before the null
        // check is reached.
        AbsPrintScanActivity activity = (AbsPrintScanActivity)this.getActivity();
        if (activity!=null) {
            targetName = activity.getSelectedMfpName();
            if (targetName==null || TextUtils.isEmpty(targetName)) {
                targetName = activity.getProductName();
                if (targetName==null || TextUtils.isEmpty(targetName)) {
                    targetName = "";
                }
            }
        }

        return targetName;
    }
}
