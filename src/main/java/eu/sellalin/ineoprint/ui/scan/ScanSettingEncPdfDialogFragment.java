/*
 * Edits the encrypted-PDF setting with an on/off checkbox and a password field limited to 32
 * characters by a length filter plus AsciiInputFilter. setSettings supplies the starting switch
 * string and password before showing, and saved instance state overrides them after recreation.
 * The switch counts as on only when switchState equals "ON". The checkbox is wired to
 * EncPdfCheckedListener, and the OK button to EncPdfOkListener in onResume. isInputValid accepts
 * any switch value except "ON", which needs a non-empty password; for example, "ON" with an empty
 * field is invalid, while "ON" with "abc" is valid.
 */
package eu.sellalin.ineoprint.ui.scan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;

/**
 * dialog for Encryption Pdf.
 */
public class ScanSettingEncPdfDialogFragment
        extends PSMDialogFragment
        implements DialogInterface.OnClickListener { // interfaces.
    /** switch状態文字列 */
    String switchState = null;
    /** パスワード */
    String password = null;
    /** 設定値コールバック */
    ResultListener resultListener = null;
    /** Viewインスタンス変数 */
    private View dialogView = null;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Bundle values replace those from setSettings, because a recreated fragment starts with
        // both fields null.
        if (savedInstanceState != null) {
            switchState = savedInstanceState.getString("mOnOff");
            password = savedInstanceState.getString("mPassword");
        }

        dialogView = getActivity().getLayoutInflater().inflate(
                R.layout.scan_setting_enc_pdf_dialog, null);
        
        CheckBox cb = (CheckBox) dialogView.findViewById(R.id.on_off_switch);

        if (cb != null) {
            // Null or any string other than "ON" leaves the box unchecked and the password field
            // disabled.
            boolean state = "ON".equals(switchState);
            cb.setChecked(state);
            setPasswordEnabled(state);
            cb.setOnCheckedChangeListener(new EncPdfCheckedListener(this));
        }

        // The password is set before the filters are installed, so the filters act only on later
        // edits.
        setPasswordText(password);
        EditText editText = (EditText) dialogView.findViewById(R.id.password_edittext);
        installPasswordFilter(editText);
        
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setIcon(R.drawable.dialog_info)
                .setTitle(R.string.scan_menu_wording092).setPositiveButton(R.string.dialog_ok, this)
                .setNegativeButton(R.string.dialog_cancel, null).setOnCancelListener(this)
                .setView(dialogView).create();
        return dialog;
    }

    @Override
    public void onResume() {
        // Replacing the positive button's click listener bypasses the dialog's built-in handling,
        // so OK no longer dismisses by itself and EncPdfOkListener decides what happens.
        AlertDialog dialog = (AlertDialog)getDialog();
        if (dialog != null) {
            Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (btn != null) {
                btn.setOnClickListener(new EncPdfOkListener(this));
            }
        }
        super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("mOnOff", switchState);

        // Reads the live text, so a typed but unconfirmed password survives recreation.
        password = getPasswordText();
        outState.putString("mPassword", password);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // okボタンなら、結果コールバックを返す.
        if (DialogInterface.BUTTON_POSITIVE == which && resultListener != null) {
            // Without a view, the stored password is sent unchanged.
            if (null != dialogView) {
                 password = getPasswordText();
            }
            resultListener.onSettingConfirmed(which, switchState, password);
        }
    }
    
    public void setSettings(String sw, String pass) {
        switchState = sw;
        // Null or empty becomes "", so this path never stores a null password.
        password = (TextUtils.isEmpty(pass)) ? "" : pass;
    }
    /**
     * コールバックをセットする.
     */
    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }

    /**
     * パスワード入力フィールドの有効・無効を切り替える.
     */
    void setPasswordEnabled(boolean state) {
        // Label and field are toggled together. This is a no-op before onCreateDialog has built
        // the view.
        if (null != dialogView) {
            View v = dialogView.findViewById(R.id.password_label);
            if (v != null) {
                v.setEnabled(state);
            }
            v = dialogView.findViewById(R.id.password_edittext);
            if (v != null) {
                v.setEnabled(state);
            }
        }
    }
    
    /**
     * パスワードEditTextからパスワード文字列を返す.
     */
    final String getPasswordText() {
        // Returns "" when the view or field is missing, so callers never get null.
        String password = "";
        if (null != dialogView) {
            EditText et = (EditText) dialogView.findViewById(R.id.password_edittext);
            if (et != null) {
                password = et.getText().toString();
            }
        }
        return password;
    }

    /**
     * パスワードEditTextにパスワードをセットする.
     */
    private void setPasswordText(String password) {
        if (null != dialogView) {
            EditText et = (EditText) dialogView.findViewById(R.id.password_edittext);
            if (et != null) {
                et.setText(password);
            }
        }
    }
    /**
     * パスワード入力フィールドのフィルタを設定する.
     */
    private void installPasswordFilter(EditText editText) {
        if (null != editText) {
            InputFilter[] filter = new InputFilter[2];
            // The length filter runs first and caps input at 32 characters, then AsciiInputFilter
            // checks what remains.
            filter[0] = new InputFilter.LengthFilter(32);
            filter[1] = new AsciiInputFilter(this);

            editText.setFilters(filter);
        }
    }
    /**
     * スイッチOFFならば、パスワードが空でもよい.
     */
    final boolean isInputValid() {
        // switchState may be null here. Any value other than "ON" is valid; "ON" needs a
        // non-empty password.
        return !"ON".equals(switchState) || getPasswordText().length() != 0;
    }

    /**
     * 設定値を返すコールバックインタフェース.
     */
    interface ResultListener {
        /**
         * which is the positive-button constant, and sw is the switch string as held, possibly
         * null.
         */
        void onSettingConfirmed(int which, String sw, String password);
    }
}
