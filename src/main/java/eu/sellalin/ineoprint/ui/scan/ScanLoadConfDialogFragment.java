/*
 * Asks the user to confirm loading a scan, naming the target device in the message, and reports a
 * confirmation as a result code. newInstance rejects a null listener and stores scanType both in
 * the field and in the arguments. onCreate then restores scanType from the arguments or from the
 * saved state, and onSaveInstanceState writes it back for the next recreation. OK sends 2002 to
 * the listener when scanType is 1 and 2001 otherwise; Cancel reports nothing.
 */
package eu.sellalin.ineoprint.ui.scan;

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

public class ScanLoadConfDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {

    public static ScanLoadConfDialogFragment newInstance(PSMCallback listener, int scanType) {

        // A null listener throws IllegalArgumentException at once, so an instance made here always
        // starts with a listener.
        if (null == listener) {
            throw new IllegalArgumentException();
        }

        ScanLoadConfDialogFragment instance = new ScanLoadConfDialogFragment();
        instance.listener = listener;
        instance.scanType = scanType;

        Bundle args = new Bundle();
        args.putInt("mScanType", scanType);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Set directly by newInstance or through setListener; it is not part of the saved state.
     */
    private PSMCallback listener;
    private int scanType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            scanType = getArguments().getInt("mScanType");
        } else {
            scanType = savedInstanceState.getInt("mScanType");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The format string gets getTargetName's result, which can be an empty string.
        String msg =
            String.format(getString(R.string.scan_scan_conf_dialog_message), getTargetName());

        return new AlertDialog.Builder(getActivity())
                .setIcon(R.drawable.dialog_info)
                .setTitle(R.string.scan_scan_conf_dialog_title)
                .setMessage(msg)
                .setPositiveButton(R.string.dialog_ok, this)
                .setNegativeButton(R.string.dialog_cancel, this)
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("mScanType", scanType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (DialogInterface.BUTTON_POSITIVE == which) {
            if (null != listener) {
                // For example, scanType 1 gives 2002, while 0 or any other value gives 2001.
                int code = (1 == scanType) ? 2002 : 2001;
                listener.accept(new ResultCode(code));
            }
        }
    }

    void setListener(PSMCallback listener) {
        this.listener = listener;
    }

    /**
     * Tries the selected MFP name first, then the product name, and returns an empty string when
     * both are empty or there is no activity. The cast requires the host to be an
     * AbsPrintScanActivity.
     */
    private String getTargetName() {
        AbsPrintScanActivity activity = (AbsPrintScanActivity) getActivity();

        String ret = "";
        if (null != activity) {
            // 選択MFP
            ret = activity.getSelectedMfpName();
            if (null == ret || TextUtils.isEmpty(ret)) {
                ret = activity.getProductName();
                if (null == ret || TextUtils.isEmpty(ret)) {
                    ret = "";
                }
            }
        }

        return ret;
    }
}
