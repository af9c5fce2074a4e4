/*
 * Yes/No confirmation dialog for deleting scan data: Yes sends ResultCode 2008 to the listener,
 * and No sends nothing. newInstance requires a listener, though setListener can replace it later.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;
import eu.sellalin.ineoprint.ui.common.ResultCode;

public class ScanDeleteConfDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {
    private PSMCallback listener = null;

    public static ScanDeleteConfDialogFragment newInstance(PSMCallback listener) {
        if (null == listener) {
            throw new IllegalArgumentException();
        }

        ScanDeleteConfDialogFragment instance = new ScanDeleteConfDialogFragment();
        instance.listener = listener;

        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setIcon(R.drawable.dialog_info)
                                .setTitle(R.string.scan_delete_conf_dialog_title)
                                .setMessage(R.string.scan_delete_conf_dialog_message)
                                .setPositiveButton(R.string.dialog_yes, this)
                                .setNegativeButton(R.string.dialog_no, this)
                                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button sends anything; the negative button just lets the dialog close.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            if (null != this.listener) {
                this.listener.accept(new ResultCode(2008));
            }
        }
    }

    public void setListener(PSMCallback listener) {
        this.listener = listener;
    }
}
