/*
 * Shows a scan-job error as an alert whose message and buttons depend on an integer error code.
 * newInstance stores the code in the arguments, and onCreateDialog reads it from there on first
 * creation or from the saved state after recreation. getErrorMessage then picks the message text,
 * and setButtons adds either a Yes/No pair or a single OK. onSaveInstanceState writes the code
 * back so that a recreated dialog shows the same error. Only the Yes button reaches the listener
 * given through setListener, which receives result code 9. onResume dismisses the fragment when no
 * alert was built.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMCallback;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;
import eu.sellalin.ineoprint.ui.common.ResultCode;

/**
 * スキャンジョブのエラーを表示するダイアログ
 *
 */
public class ScanJobErrorDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {

    /**
     * Assigned only through setListener and not written to the saved state, so it stays null after
     * recreation until setListener is called again.
     */
    private PSMCallback listener = null;
    private int errorCode = 0;
    /**
     * Set to true only after onCreateDialog has built an AlertDialog; onResume dismisses the
     * fragment while it is still false.
     */
    private boolean dialogCreated = false;

    public static ScanJobErrorDialogFragment newInstance(int errorCode) {
        ScanJobErrorDialogFragment instance = new ScanJobErrorDialogFragment();
        Bundle args = new Bundle();
        // readErrorCode reads this key, while the saved state uses "mErrorCode", so the two
        // bundles must not be mixed up.
        args.putInt("key_error_code", errorCode);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A null bundle means first creation, so the code comes from the arguments; otherwise the
        // saved value is used, falling back to the current field if the key is absent.
        if (savedInstanceState == null) {
            // 初回のダイアログ表示
            this.errorCode = readErrorCode(getArguments());

        } else {
            this.errorCode = savedInstanceState.getInt("mErrorCode", this.errorCode);
        }

        Dialog dialog = null;
        FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = null;
        if (null != activity) {
            builder = new AlertDialog.Builder(activity);
        }

        if (null != builder) {
            builder.setTitle(R.string.scan_scan_conf_dialog_title);
            builder.setMessage(getErrorMessage(this.errorCode));
            setButtons(this.errorCode, builder);
            dialog = builder.create();

            this.dialogCreated = true;

        } else {
            dialog = new Dialog(activity);
        }

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // ダイアログ再生成時用のパラメータを退避しておく
        if (null != outState) {
            outState.putInt("mErrorCode", this.errorCode);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only the Yes button has this object as its click listener; No and OK were registered
        // with a null listener, so the alert closes on those without calling here.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            // はい
            if (null != this.listener) {
                // Result code 9 is handed to the listener; the alert itself closes on the button
                // press.
                ResultCode resultCode = new ResultCode(9);
                this.listener.accept(resultCode);
            }

        } else {
            // いいえ・OK
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!this.dialogCreated) {
            dismiss();
        }
    }

    private String getErrorMessage(int errorCode) {

        // Starting value before the switch. Codes -1004 and -3 break out without changing it, so
        // they keep the scan_error1 message. For example -1005 maps to scan_error7, while an
        // unlisted code such as 5 falls to default and gets scan_error12.
        int messageId = R.string.scan_error1_message;

        switch (errorCode) {
            case -1010:
                messageId = R.string.scan_error14_message;
                break;
            case -1009:
                messageId = R.string.scan_error2_message;
                break;
            case -1007:
                messageId = R.string.scan_error13_message;
                break;
            case -1006:
                messageId = R.string.scan_error8_message;
                break;
            case -1005:
                messageId = R.string.scan_error7_message;
                break;
            case -1004:
            case -3:
                break;
            case -1003:
                messageId = R.string.scan_error5_message;
                break;
            case -1002:
                messageId = R.string.scan_error10_message;
                break;
            case -1001:
                messageId = R.string.scan_error3_message;
                break;
            case -1000:
                messageId = R.string.scan_error6_message;
                break;
            case 2:
                messageId = R.string.scan_error11_message;
                break;
            default:
                // 上記以外のエラー
                messageId = R.string.scan_error12_message;
                break;
        }

        return getString(messageId);
    }

    /**
     * Codes -1005 and -1006 get Yes/No with Yes routed to onClick; every other code gets a single
     * OK with no listener.
     */
    private void setButtons(int errorCode, AlertDialog.Builder builder) {

        if (null != builder) {
            switch (errorCode) {
                case -1006:
                case -1005:
                    builder.setPositiveButton(R.string.dialog_yes, this);
                    builder.setNegativeButton(R.string.dialog_no, null);
                    break;

                default:
                    builder.setNegativeButton(R.string.dialog_ok, null);
                    break;
            }
        }
    }

    /**
     * Despite the parameter name, it is called with the fragment arguments. A missing key yields
     * -1, which is not listed in getErrorMessage and so shows the scan_error12 message.
     */
    private int readErrorCode(Bundle savedInstanceState) {
        return savedInstanceState.getInt("key_error_code", -1);
    }

    public void setListener(PSMCallback listener) {
        this.listener = listener;
    }
}
