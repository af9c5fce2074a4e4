/*
 * Dialog for the scan-transfer settings: an optional password check with user name and password,
 * plus a port. The fields are filled from AppPreferences, or from the static retainedView left by
 * an earlier instance, so typed values survive the dialog being rebuilt. OK validates and saves,
 * and Cancel drops the retained view. A failed validation opens an error dialog and sets
 * clearViewOnDestroy to false, which makes the next onDestroyView keep retainedView once, so a
 * dialog built afterwards shows the rejected input. The fragment asks to be retained across
 * configuration changes.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;

import java.util.regex.Pattern;

/**
 * 「スキャン転送」のユーザー名、パスワード、ポートを設定するダイアログです。
 */
public class WebDAVScanSettingDialog extends DialogFragment implements DialogInterface.OnClickListener{ 
	
	// 許可する印字可能ASCII文字から"を除いたもの
	private static final Pattern printableAsciiPattern = Pattern.compile("^[\\x20-\\x7E]*$");
	/**
	 * Input passes isValidChars only if every character lies in 0x20 to 0x7E (space through tilde)
	 * and none is the double quote 0x22. For example, a b~ passes, while a"b and é fail.
	 */
	private static final Pattern noQuotePattern = Pattern.compile("^[^\\x22]*$");
	
	/**
	 * Both port bounds are inclusive: 1024 and 65535 are accepted, 1023 is not.
	 */
	private static int minPort = 1024;
	private static int maxPort = 65535;

    /**
     * retainedView is static, so it outlives this instance; while it is non-null, loadSettings
     * copies field values from it instead of reading preferences.
     */
    private static View retainedView;
	private static boolean clearViewOnDestroy = true; 

	public static void setClearViewOnDestroy( boolean clearViewOnDestroy ){
		WebDAVScanSettingDialog.clearViewOnDestroy = clearViewOnDestroy;
	}

	
	/**
	 * Clears retainedView unless a failed validation turned clearViewOnDestroy off, then turns the
	 * flag back on, so one skipped clear lasts for a single call.
	 */
	public static void clearRetainedView() {
		if ( clearViewOnDestroy ){
			retainedView = null;
		}
		clearViewOnDestroy = true;
	}
	
	public static WebDAVScanSettingDialog newInstance(int titleId) {
		WebDAVScanSettingDialog dialog = new WebDAVScanSettingDialog();
		
		Bundle args = new Bundle();
		args.putInt("title_id", titleId);
		dialog.setArguments(args);

		return dialog;
    }

    public static boolean hasRetainedView(){ return ( retainedView != null ); }

	private AppPreferences preferences = AppPreferences.getInstance();	
	
	private LinearLayout userNameLayout = null;
	private LinearLayout passwordLayout = null;

    private boolean authEnabled = false;
	private CheckBox authCheckBox = null;
	private EditText userNameField = null;
	private EditText passwordField = null;
	private EditText portField = null;

    EditText focusField = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        clearRetainedView();
        // Removing the dismiss listener of a retained dialog stops its teardown on a configuration
        // change from dismissing the retained fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = null;
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.settings_scan, null);

		// Each row layout reuses the ids com_checkbox_value and com_edittext_value, so every
		// lookup is scoped to its own row.
		LinearLayout checkLayout = (LinearLayout) view.findViewById(R.id.settings_check_password);
		TextView nameText = (TextView) checkLayout.findViewById(R.id.com_checkbox_name);
		nameText.setText(getActivity().getString(R.string.settings_protection_password_));
		this.authCheckBox = (CheckBox)checkLayout.findViewById(R.id.com_checkbox_value);
		this.authCheckBox.setOnCheckedChangeListener(new WebDAVScanCheckListener(this));

		this.userNameLayout = (LinearLayout) view.findViewById(R.id.settings_user_name);
		this.userNameField = (EditText) this.userNameLayout.findViewById(R.id.com_edittext_value);
		InputFilter filter = new InputFilter.LengthFilter(20);
		this.userNameField.setFilters(new InputFilter[]{filter});  
		this.userNameField.setEnabled(false);
        focusField = userNameField;

		this.passwordLayout = (LinearLayout) view.findViewById(R.id.settings_password);
		this.passwordField = (EditText) this.passwordLayout.findViewById(R.id.com_edittext_value);
		filter = new InputFilter.LengthFilter(20);
		this.passwordField.setFilters(new InputFilter[]{filter});
		this.passwordField.setEnabled(false);
		
		LinearLayout portLayout = (LinearLayout) view.findViewById(R.id.settings_port);
		this.portField = (EditText) portLayout.findViewById(R.id.com_edittext_value);
		// Five characters fit the largest valid port, 65535.
		filter = new InputFilter.LengthFilter(5);
		this.portField.setFilters(new InputFilter[]{filter});  

        // The check listener is attached before this call, so setChecked in loadSettings reaches
        // it whenever the state changes.
        loadSettings();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view);
		builder.setTitle(R.string.settings_scan);
		builder.setCancelable(true);
		CharSequence ok = getActivity().getString(R.string.dialog_ok);
		builder.setPositiveButton(ok, this); 
		CharSequence cancel = getActivity().getString(R.string.dialog_cancel);
		builder.setNegativeButton(cancel, this);

        dialog = builder.create();

        // Set only after loadSettings, which must still see the previous instance's view, not this
        // new one.
        retainedView = view;

        // Focus falls to the port field when authentication is off, since the name and password
        // fields start disabled.
        if (!this.authEnabled) {
            this.portField.setFocusable(true);
            this.portField.setFocusableInTouchMode(true);
            this.portField.requestFocus();
            focusField = this.portField;
        }

		dialog.setOnShowListener(new WebDAVScanShowListener(this));

		return dialog;
	}

    /**
     * Enabling authentication empties both fields, so turning the box on discards earlier text;
     * disabling moves focus to the port field.
     */
    void applyAuthEnabled(boolean value) {
        authEnabled = value;
        this.userNameField.setEnabled(value);
        this.passwordField.setEnabled(value);
        if (authEnabled) {
            this.userNameField.setText("");
            this.passwordField.setText("");
        } else {
            this.portField.setFocusable(true);
            this.portField.setFocusableInTouchMode(true);
            this.portField.requestFocus();
        }
    }

	private void loadSettings() {

        // A retained view takes precedence over stored preferences; the stored user and password
        // are loaded only when the saved password check is on.
        if (retainedView == null) {
            int port;

            this.authEnabled = preferences.isScanCheckPassword(getActivity());
            this.authCheckBox.setChecked(this.authEnabled);

            if (this.authEnabled) {
                String user = preferences.getScanUser(getActivity());
                this.userNameField.setText(user);
                String pass = preferences.getScanPassword(getActivity());
                this.passwordField.setText(pass);
            }

            port = preferences.getScanPort(getActivity());
            // A stored port outside 1024 to 65535, e.g. 80, is shown as an empty field.
            if (isPortInRange(port)) {
                this.portField.setText("" + port);
            } else {
                this.portField.setText("");
            }
        } else {
            LinearLayout checkLayout = (LinearLayout) retainedView.findViewById(R.id.settings_check_password);
            CheckBox authCheck = (CheckBox) retainedView.findViewById(R.id.com_checkbox_value);
            // authCheckBox is set before the texts, so anything reacting to the check change runs
            // before the retained text is filled in; this.authEnabled itself is not reloaded here.
            this.authCheckBox.setChecked(authCheck.isChecked());

            LinearLayout userLayout = (LinearLayout) retainedView.findViewById(R.id.settings_user_name);
            EditText editText = (EditText) userLayout.findViewById(R.id.com_edittext_value);
            this.userNameField.setText(editText.getText());

            LinearLayout passLayout = (LinearLayout) retainedView.findViewById(R.id.settings_password);
            editText = (EditText) passLayout.findViewById(R.id.com_edittext_value);
            this.passwordField.setText(editText.getText());

            LinearLayout portLayout = (LinearLayout) retainedView.findViewById(R.id.settings_port);
            editText = (EditText) portLayout.findViewById(R.id.com_edittext_value);
            this.portField.setText("" + editText.getText());
        }
	}

	@Override
	public void onClick(DialogInterface dialog,int which) {
		if(Dialog.BUTTON_POSITIVE==which){
            validateAndSave();
        } else if (Dialog.BUTTON_NEGATIVE==which) {
            clearRetainedView();
        }
    }

	private boolean validateAndSave(){
		int errorCode = 0;
        boolean result = false;

		if ( (errorCode = validateInput()) != 0 ) {
            switch (errorCode) {
                case 1: //no user name
                case 2: //no password
                    new ErrorDialogHelper().showErrorDialogById(getActivity(), R.string.common_err_webdav_missing_settings_recov, new WebDAVMissingSettingsErrorListener(this));
                    break;
                case 3: //invalid port
                    new ErrorDialogHelper().showErrorDialogById(getActivity(), R.string.common_err_webdav_invalid_port_range, new WebDAVInvalidPortErrorListener(this));
                    break;
                case 4: //invalid characters
                    new ErrorDialogHelper().showErrorDialogById(getActivity(), R.string.common_err_invalid_copies, new WebDAVInvalidCharsErrorListener(this));
                    break;
            }
            // Keeps retainedView through the next onDestroyView, so a dialog built after the error
            // shows the rejected input instead of the stored values.
            clearViewOnDestroy = false;
		} else {
            saveSettings();
            result = true;
        }
        return result;
	}

    private void saveSettings() {
        // User name and password are saved even when authentication is off, in which case they
        // keep whatever the fields hold.
        preferences.saveBoolean(getActivity(), AppPreferences.scanCheckPassword, this.authEnabled);
        preferences.saveString(getActivity(), AppPreferences.scanUser, this.userNameField.getText().toString());
        preferences.saveString(getActivity(), AppPreferences.scanPassword, this.passwordField.getText().toString());
        // Reached only after validateInput accepted the port, so the text is non-empty and within
        // range.
        preferences.saveInt(getActivity(), AppPreferences.scanPort, Integer.parseInt(this.portField.getText().toString()));
    }

    /**
     * Checks run in order and stop at the first failure: missing user name gives 1, invalid user
     * name characters 4, missing password 2, invalid password characters 4. The port is checked
     * last, giving 3, and only when nothing failed before; with authentication off only the port
     * is checked.
     */
    private int validateInput() {
        int errorCode = 0;

        if( this.authEnabled ) {
            if (!hasUserName(this.userNameField.getText().toString())) {
                errorCode = 1;
            } else if (!isValidChars(this.userNameField.getText().toString())) {
                errorCode = 4;
            } else if (!hasPassword(this.passwordField.getText().toString())) {
                errorCode = 2;
            } else if (!isValidChars(this.passwordField.getText().toString())) {
                errorCode = 4;
            }
        }
        if (errorCode == 0 && ! isValidPort( this.portField.getText().toString() ) ) {
            errorCode = 3;
        }
        return errorCode;
    }

	// ユーザー名入力チェック
	private boolean hasUserName(String userName) {
		if(userName.length() == 0) {
			return false; 
		}
		return true;
	}

	// 印字可能ASCII文字のみで"を含まないか判定
	private boolean isValidChars(String textToCheck){
		return ( matchesPattern(textToCheck, printableAsciiPattern) 
			&& matchesPattern(textToCheck, noQuotePattern) );
	}

	// パスワード入力チェック
	private boolean hasPassword(String password) {
		if(password.length() == 0) {
			return false;
		}
		return true;
	}

	// 指定されたパターンにユーザー入力が合致するか判定
	private static boolean matchesPattern(String textToCheck, Pattern pattern){
		return pattern.matcher(textToCheck).matches();
    }
	
	// ポートが入力済みかつ範囲内(1024～65535)かどうかを判定します
	private boolean isValidPort(String port) {
		if(port.length()==0){
			return false;
		}
		// An empty string fails before parsing; for example 8080 passes and 80 fails the range
		// check.
		return (isPortInRange(Integer.parseInt(port)));
	}

	// ポートが範囲内かどうかを判定します
	private boolean isPortInRange(int port) {
		return ( minPort <= port ) && ( port <= maxPort );
	}
}
