/*
 * Shows a spinner that cannot be cancelled, either while scanning (mode 0, with a Cancel button)
 * or while encrypting (mode 1, with no button). The mode is kept in the field, the arguments and
 * the saved state, so onCreate can restore it before onCreateDialog reads it. The listener is
 * taken from the host activity in onAttach when the activity implements PSMCallback. Both a button
 * press and a cancel event send it result code 2009.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;
import eu.sellalin.ineoprint.ui.common.ResultCode;

public class ScanLoadingDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {

    private PSMCallback listener = null;
    /**
     * 0 means scan and 1 means encryption; any other value leaves the spinner with no title,
     * message or button.
     */
    private int mode = 0;

    public static ScanLoadingDialogFragment newInstance(int mode) {
        ScanLoadingDialogFragment instance = new ScanLoadingDialogFragment();
        instance.mode = mode;

        Bundle args = new Bundle();
        args.putInt("mMode", mode);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            mode = getArguments().getInt("mMode");
        } else {
            mode = savedInstanceState.getInt("mMode");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement PSMCallback leaves listener null, so Cancel then reports
        // nothing.
        if (null != activity && activity instanceof PSMCallback) {
            this.listener = (PSMCallback) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Neither an outside touch nor Back closes the spinner, so in scan mode the Cancel button
        // is the only way out for the user.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        if (mode == 0) {
            // スキャン処理中
            dialog.setTitle(R.string.scan_scanning_dialog_title);
            dialog.setMessage(getString(R.string.scan_pull_scanning_dialog_message));
            dialog.setButton(getActivity().getString(R.string.dialog_cancel), this);

        } else if (1 == mode) {
            // 暗号化処理中
            dialog.setTitle(R.string.encrypt_cancel_dialog_title);
            dialog.setMessage(getString(R.string.encrypt_cancel_dialog_message));
        }

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // ダイアログ再生成時用のパラメータを退避しておく
        outState.putInt("mMode", mode);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (null != this.listener) {
            this.listener.accept(new ResultCode(2009));
        }
    }

    /**
     * Reports the same 2009 as the button, so a cancel made in code is handled like a Cancel
     * press.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (null != this.listener) {
            this.listener.accept(new ResultCode(2009));
        }
    }

    public int getMode() {
        return mode;
    }

}
