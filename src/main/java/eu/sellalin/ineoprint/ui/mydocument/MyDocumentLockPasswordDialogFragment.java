/*
 * Password dialog for the document lock, serving four start modes. Mode 1 sets or changes the
 * password; mode 3 authenticates, or sets a first password when none is stored; mode 5 asks for it
 * before decryption and mode 6 before a folder lock release. Each create method chooses which rows
 * to show and sets startModeEx, which submitPassword uses to pick between first setup (2 or 4),
 * change (1) and a plain check (3). The OK listener attached in onResume drives submitPassword,
 * while cancel reports result code 1 through ResultListener. Mode, entered strings and bundles
 * survive recreation through the saved instance state.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.AlphanumericInputFilter;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.PSMDialogFragment;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

import java.io.File;

/**
 * Dialog class to input password.<br>
 */
public class MyDocumentLockPasswordDialogFragment extends PSMDialogFragment implements DialogInterface.OnClickListener {

    private static final String TAG = MyDocumentLockPasswordDialogFragment.class.getName();

    /**
     * Receives the start mode, a result code, the entered new password and the caller's bundle.
     * onCancel always reports code 1.
     */
    public interface ResultListener {
        void onResult(int mode, int resultCode, String password, Bundle bundle);
    }

    /**
     * One filter array is shared by all three edit fields.
     */
    private InputFilter[] inputFilters = new InputFilter[]{
            new AlphanumericInputFilter(),
    };
    /**
     * These are looked up in onCreateDialog and stay null when the layout lacks the field.
     */
    EditText oldPasswordEdit = null;
    EditText newPasswordEdit = null;
    EditText confirmPasswordEdit = null;

    /**
     * submitPassword checks these strings and onSaveInstanceState keeps them; neither reads the
     * edit views directly.
     */
    String oldPassword = "";
    String newPassword = "";
    String newPasswordConfirm = "";

    // Start mode.
    int startMode = 0;
    /**
     * Handed back unchanged through ResultListener.
     */
    Bundle resultBundle = null;
    /**
     * Only createDecryptDialog reads this, to pick its header message.
     */
    private Bundle settingBundle = null;

    // Current mode.
    private int startModeEx = 0;

    ResultListener listener = null;
    /**
     * Set by focusEmptyField and never reset, so it keeps an earlier choice when no field is
     * currently shown.
     */
    EditText focusedEdit = null;

    /**
     * Factory without a setting bundle, so createDecryptDialog falls back to its default message.
     */
    public static MyDocumentLockPasswordDialogFragment newInstance(final int mode, final Bundle bundle, final ResultListener listener) {
        MyDocumentLockPasswordDialogFragment f = new MyDocumentLockPasswordDialogFragment();
        f.startMode = mode;
        f.resultBundle = bundle;
        f.listener = listener;
        return f;
    }

    /**
     * Factory that also sets settingBundle, which lets the decryption dialog choose its header
     * text.
     */
    public static MyDocumentLockPasswordDialogFragment newInstance(final int mode, final Bundle bundle, final Bundle setBundle, final ResultListener listener) {
        MyDocumentLockPasswordDialogFragment f = new MyDocumentLockPasswordDialogFragment();
        f.startMode = mode;
        f.resultBundle = bundle;
        f.settingBundle = setBundle;
        f.listener = listener;
        return f;
    }

    public static boolean isPasswordSetupNeeded(Context context) {
        String password = LauncherSettingPrefs.getDocLockPassword(context);
        // Setup is needed when no password is stored (null or empty), or when a password is stored
        // but no locked content is found.
        return password == null || password.equals("") || !hasLockedContent(context);
    }

    // Checks whether locked content exists.
    private static boolean hasLockedContent(Context context) {
        boolean hasFile = false;
        if (null != context) {
            // Once the folder-lock success path has set the version flag, the stored lock-file
            // flag decides and storage is not scanned. Otherwise the tree under
            // StorageFolders.ROOT_PATH is searched for encrypted files.
            if (LauncherSettingPrefs.getDocLockVer210(context)) {
                if (LauncherSettingPrefs.getLockFileExist(context)) {
                    hasFile = true;
                }

            } else {
                File rootPath = new File(StorageFolders.ROOT_PATH);
                if (null != rootPath && rootPath.exists()) {
                    hasFile = containsEncryptedFile(rootPath);
                }
            }
        }
        return hasFile;
    }

    // Recursive function that returns at the first encrypted file. At most
    // we will end up reading the whole tree
    private static boolean containsEncryptedFile(File path) {
        boolean isContainedEncryptedfile = false;

        if (path.exists()) {
            if (path.isFile()) {
                isContainedEncryptedfile = isEncryptedFile(path);

            } else {
                // listFiles returns null for an unreadable directory or an I/O error, which counts
                // as no encrypted file. With ROOT/a/b.ineopaenc, the walk returns true from inside
                // a without visiting a's later siblings.
                File[] files = path.listFiles();
                if (files != null) {
                    for (File f : files) {
                        isContainedEncryptedfile = containsEncryptedFile(f);
                        if (isContainedEncryptedfile) {
                            return isContainedEncryptedfile;
                        }
                    }
                }
            }
        }
        return isContainedEncryptedfile;
    }

    /*
     * Check if file is encrypted by its extension.
     */
    private static boolean isEncryptedFile(File f) {
        // Only the name suffix is checked, and case-sensitively, so x.INEOPAENC does not match.
        String name = f.getName();
        return name != null
                && name.endsWith(".ineopaenc");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores what onSaveInstanceState wrote, so the key strings in both methods must match.
        if (null != savedInstanceState) {
            startMode = savedInstanceState.getInt("mStartMode");
            startModeEx = savedInstanceState.getInt("mStartModeEx");
            oldPassword = savedInstanceState.getString("mOldPassword");
            newPassword = savedInstanceState.getString("mNewPassword");
            newPasswordConfirm = savedInstanceState.getString("mNewPasswordC");
            resultBundle = savedInstanceState.getBundle("mRetBundle");
            settingBundle = savedInstanceState.getBundle("mSettingBundle");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because AlertDialog hosts the view through setView.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.mydoc_lock_password_dialog_fragment, null);

        Dialog dialog = null;
        // Each create method also sets startModeEx, based on whether a password is currently
        // stored.
        if (1 == startMode) {
            // Set password.
            dialog = createSetPasswordDialog(savedInstanceState, dialogView);

        } else if (3 == startMode) {
            // Password authentication.
            dialog = createAuthDialog(savedInstanceState, dialogView);

        } else if (5 == startMode) {
            // Decryption.
            dialog = createDecryptDialog(savedInstanceState, dialogView);

        } else if (6 == startMode) {
            // Folder lock release.
            dialog = createLockReleaseDialog(savedInstanceState, dialogView);
        }

        // Fields are looked up after the mode layout is applied and refilled from the saved
        // strings, so entered text comes back after recreation.
        oldPasswordEdit = (EditText) dialogView.findViewById(R.id.mydoc_lock_password_dialog_old_password_edittext);
        if (null != oldPasswordEdit) {
            oldPasswordEdit.setText(oldPassword);
            oldPasswordEdit.setFilters(inputFilters);
        }

        newPasswordEdit = (EditText) dialogView.findViewById(R.id.mydoc_lock_password_dialog_new_password_edittext);
        if (null != newPasswordEdit) {
            newPasswordEdit.setText(newPassword);
            newPasswordEdit.setFilters(inputFilters);
        }

        confirmPasswordEdit = (EditText) dialogView.findViewById(R.id.mydoc_lock_password_dialog_new_password_conf_edittext);
        if (null != confirmPasswordEdit) {
            confirmPasswordEdit.setText(newPasswordConfirm);
            confirmPasswordEdit.setFilters(inputFilters);
        }

        return dialog;
    }

    @Override
    public void onStop() {
        super.onStop();
        PSMFragmentActivity.removeFragmentInhibitor(this);
    }

    /**
     * Create Dialog of set password.
     */
    private Dialog createSetPasswordDialog(Bundle savedInstanceState, View dialogView) {
        String curPassword = LauncherSettingPrefs.getDocLockPassword(getActivity());
        // TextUtils.isEmpty treats null and empty alike. With no stored password this becomes
        // first setup (2) and the old-password row is hidden. Otherwise it is a change (1),
        // showing the old-password row and the change caution.
        boolean newSetting = (TextUtils.isEmpty(curPassword));
        startModeEx = (newSetting) ? 2 : 1;
        TextView headerTextView = (TextView) dialogView.findViewById(R.id.mydoc_lock_password_dialog_header_message);
        if (null != headerTextView) {
            headerTextView.setText(R.string.mydoc_password_lock_dialog_password_setting_change_message);
        }
        View cautionLayout = dialogView.findViewById(R.id.mydoc_lock_password_dialog_password_caution);
        if (null != cautionLayout) {
            cautionLayout.setVisibility(View.VISIBLE);
        }
        View visibleLayout = dialogView.findViewById(R.id.mydoc_lock_password_dialog_old_password_visible_layout);
        if (null != visibleLayout) {
            if (newSetting) {
                visibleLayout.setVisibility(View.GONE);

            } else {
                visibleLayout.setVisibility(View.VISIBLE);
                TextView cautionText = (TextView) dialogView.findViewById(R.id.mydoc_lock_password_dialog_password_change_coution);
                if (null != cautionText) {
                    cautionText.setVisibility(View.VISIBLE);
                }
            }
        }
        // The confirmation row is always visible here, since both setup and change take the new
        // password twice.
        visibleLayout = dialogView.findViewById(R.id.mydoc_lock_password_dialog_new_password_conf_visible_layout);
        if (null != visibleLayout) {
            visibleLayout.setVisibility(View.VISIBLE);
        }
        TextView passwordLable = (TextView) dialogView.findViewById(R.id.mydoc_lock_password_dialog_password_textview);
        if (null != visibleLayout) {
            passwordLable.setText(R.string.mydoc_password_lock_dialog_password_setting_new_label);
        }
        // The fragment is also the cancel listener, so a back press and the Cancel button both end
        // in onCancel.
        Dialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(R.string.mydoc_password_lock_dialog_password_setting_title)
            .setView(dialogView)
            .setPositiveButton(R.string.dialog_ok, this)
            .setNegativeButton(R.string.dialog_cancel, this)
            .setOnCancelListener(this)
            .create();
        return dialog;
    }

    /**
     * Create Dialog of set authentication.
     */
    private Dialog createAuthDialog(Bundle savedInstanceState, View dialogView) {
        String curPassword = LauncherSettingPrefs.getDocLockPassword(getActivity());
        boolean newSetting = (TextUtils.isEmpty(curPassword));
        // With no stored password, authentication becomes first setup (4) with a confirmation row.
        // Otherwise mode 3 shows a single password field.
        startModeEx = (newSetting) ? 4 : 3;
        TextView headerTextView = (TextView) dialogView.findViewById(R.id.mydoc_lock_password_dialog_header_message);
        if (null != headerTextView) {
            if (newSetting) {
                headerTextView.setText(R.string.mydoc_password_lock_dialog_password_setting_init_on_off_message);
                View cautionLayout = dialogView.findViewById(R.id.mydoc_lock_password_dialog_password_caution);
                if (null != cautionLayout) {
                    cautionLayout.setVisibility(View.VISIBLE);
                }
            } else {
                headerTextView.setText(R.string.mydoc_password_lock_dialog_password_authentication_message);
            }
        }
        View visibleLayout = dialogView.findViewById(R.id.mydoc_lock_password_dialog_old_password_visible_layout);
        if (null != visibleLayout) {
            visibleLayout.setVisibility(View.GONE);
        }
        visibleLayout = dialogView.findViewById(R.id.mydoc_lock_password_dialog_new_password_conf_visible_layout);
        if (null != visibleLayout) {
            if (newSetting){
                visibleLayout.setVisibility(View.VISIBLE);
            } else {
                visibleLayout.setVisibility(View.GONE);
            }
        }
        TextView passwordLable = (TextView) dialogView.findViewById(R.id.mydoc_lock_password_dialog_password_textview);
        if (null != visibleLayout) {
            if (newSetting) {
                passwordLable.setText(R.string.mydoc_password_lock_dialog_password_setting_new_label);
            } else {
                passwordLable.setText(R.string.mydoc_password_lock_dialog_password_authentication_label);
            }
        }

        int titleId = (newSetting) ?
                R.string.mydoc_password_lock_dialog_password_setting_title : R.string.mydoc_password_lock_dialog_password_authentication_title;
        Dialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(titleId)
            .setView(dialogView)
            .setPositiveButton(R.string.dialog_ok, this)
            .setNegativeButton(R.string.dialog_cancel, this)
            .setOnCancelListener(this)
            .create();
        return dialog;
    }

    /**
     * Create Dialog of decryption.
     */
    private Dialog createDecryptDialog(Bundle savedInstanceState, View dialogView) {
        String curPassword = LauncherSettingPrefs.getDocLockPassword(getActivity());
        boolean newSetting = (TextUtils.isEmpty(curPassword));
        // Uses the same 4-or-3 choice as authentication, so decryption with no stored password
        // first sets one.
        startModeEx = (newSetting) ? 4 : 3;

        TextView headerTextView = (TextView) dialogView.findViewById(R.id.mydoc_lock_password_dialog_header_message);
        if (null != headerTextView) {
            int dialogMessageId;
            // The caller can replace the header text through the settingBundle key
            // "dailog_message_id". A missing bundle or key gives the file-lock release message.
            if (null != settingBundle) {
                dialogMessageId = settingBundle.getInt("dailog_message_id", R.string.mydoc_filelock_is_lockrelease_dialog_message);
            } else {
                dialogMessageId = R.string.mydoc_filelock_is_lockrelease_dialog_message;
            }
            headerTextView.setText(getString(dialogMessageId));
            View cautionLayout = dialogView.findViewById(R.id.mydoc_lock_password_dialog_password_caution);
            if (null != cautionLayout) {
                cautionLayout.setVisibility(View.GONE);
            }
        }

        View visibleLayout = dialogView.findViewById(R.id.mydoc_lock_password_dialog_old_password_visible_layout);
        if (null != visibleLayout) {
            visibleLayout.setVisibility(View.GONE);
        }
        visibleLayout = dialogView.findViewById(R.id.mydoc_lock_password_dialog_new_password_conf_visible_layout);
        if (null != visibleLayout) {
            if (newSetting){
                visibleLayout.setVisibility(View.VISIBLE);

            } else {
                visibleLayout.setVisibility(View.GONE);
            }
        }
        TextView passwordLable = (TextView) dialogView.findViewById(R.id.mydoc_lock_password_dialog_password_textview);
        if (null != visibleLayout) {
            if (newSetting) {
                passwordLable.setText(R.string.mydoc_password_lock_dialog_password_setting_new_label);
            } else {
                passwordLable.setText(R.string.mydoc_password_lock_dialog_password_authentication_label);
            }
        }

        int titleId = R.string.mydoc_filer_action_bar_decrypt;
        Dialog dialog = new AlertDialog.Builder(getActivity())
            .setTitle(titleId)
            .setView(dialogView)
            .setPositiveButton(R.string.dialog_ok, this)
            .setNegativeButton(R.string.dialog_cancel, this)
            .setOnCancelListener(this)
            .create();
        return dialog;
    }

    /**
     * Create Dialog of lock release.
     */
    private Dialog createLockReleaseDialog(Bundle savedInstanceState, View dialogView) {
        String curPassword = LauncherSettingPrefs.getDocLockPassword(getActivity());
        boolean newSetting = (TextUtils.isEmpty(curPassword));
        // Works like createDecryptDialog, but with a fixed folder-lock message and title.
        startModeEx = (newSetting) ? 4 : 3;

        TextView headerTextView = (TextView) dialogView.findViewById(R.id.mydoc_lock_password_dialog_header_message);
        if (null != headerTextView) {
            int dialogMessageId = R.string.mydoc_folderlock_is_lockrelease_dialog_message;

            headerTextView.setText(getString(dialogMessageId));
            View cautionLayout = dialogView.findViewById(R.id.mydoc_lock_password_dialog_password_caution);
            if (null != cautionLayout) {
                cautionLayout.setVisibility(View.GONE);
            }
        }

        View visibleLayout = dialogView.findViewById(R.id.mydoc_lock_password_dialog_old_password_visible_layout);
        if (null != visibleLayout) {
            visibleLayout.setVisibility(View.GONE);
        }
        visibleLayout = dialogView.findViewById(R.id.mydoc_lock_password_dialog_new_password_conf_visible_layout);
        if (null != visibleLayout) {
            if (newSetting){
                visibleLayout.setVisibility(View.VISIBLE);

            } else {
                visibleLayout.setVisibility(View.GONE);
            }
        }
        TextView passwordLable = (TextView) dialogView.findViewById(R.id.mydoc_lock_password_dialog_password_textview);
        if (null != visibleLayout) {
            if (newSetting) {
                passwordLable.setText(R.string.mydoc_password_lock_dialog_password_setting_new_label);
            } else {
                passwordLable.setText(R.string.mydoc_password_lock_dialog_password_authentication_label);
            }
        }

        int titleId = R.string.mydoc_folderlock_lockprogress_dialog_title;
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(titleId)
                .setView(dialogView)
                .setPositiveButton(R.string.dialog_ok, this)
                .setNegativeButton(R.string.dialog_cancel, this)
                .setOnCancelListener(this)
                .create();
        return dialog;
    }

    /**
     * Saves the fragment state for restoring.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read back in onCreate.
        outState.putInt("mStartMode", startMode);
        outState.putInt("mStartModeEx", startModeEx);
        outState.putString("mOldPassword", oldPassword);
        outState.putString("mNewPassword", newPassword);
        outState.putString("mNewPasswordC", newPasswordConfirm);
        outState.putBundle("mRetBundle", resultBundle);
        outState.putBundle("mSettingBundle", settingBundle);
        super.onSaveInstanceState(outState);
    }

    /**
     * Called when the fragment is visible to the user and actively running.
     */
    @Override
    public void onResume() {
        // DialogFragment shows its dialog in onStart, so the button exists by now. Replacing the
        // button's own click listener bypasses AlertDialog's handler, so OK no longer dismisses
        // the dialog or reaches onClick; PasswordOkListener takes over.
        AlertDialog dialog = (AlertDialog)getDialog();
        if (null != dialog) {
            Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            if (null != btn) {
                btn.setOnClickListener(new PasswordOkListener(this));
            }
        }
        super.onResume();
    }

    /**
     * Listener for clicking.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            // The OK button is handled by the listener set in onResume().
            SimpleLog.errorLog(TAG, "onClick unknown which = " + which);

        } else if (DialogInterface.BUTTON_NEGATIVE == which) {
            // The Cancel button takes the same path as a back press.
            onCancel(dialog);
        }
    }

    /*
     * Listener of canceling event.
     * @see android.content.DialogInterface.OnCancelListener#onCancel(DialogInterface)
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        hideKeyboard();
        if (null != listener) {
            // Result code 1 carries whatever newPassword currently holds. startMode tells the
            // caller which dialog ended.
            listener.onResult(startMode, 1, newPassword, resultBundle);
        }
    }

    /*
     * Checks the input and stores the password.
     */
    final boolean submitPassword() {
        // Returns true only when a password was stored or matched. Each error instead shows a
        // dialog with its own dismiss listener and returns false.
        boolean success = false;

        FragmentActivity activity = getActivity();
        if (null != activity) {
            // Read once, then compared in the change and authentication branches. The
            // setDocLockPassword calls below replace it.
            String curPassword = LauncherSettingPrefs.getDocLockPassword(getActivity());

            // Modes 2 and 4 are first setup, and length is checked before the match. A 3-character
            // password typed twice therefore gets the length error, not the mismatch error.
            if ((2 == startModeEx) || (4 == startModeEx)) {
                // newly setting a password
                if (isPasswordLengthValid(new String[] { newPassword, newPasswordConfirm })) {

                    if (newPassword.equals(newPasswordConfirm)) {
                        LauncherSettingPrefs.setDocLockPassword(getActivity(), newPassword);
                        Toast.makeText(activity, R.string.mydoc_password_lock_dialog_set_password_set_toast_message,
                                Toast.LENGTH_LONG).show();

                        success = true;
                    } else {
                        new ErrorDialogHelper().showErrorDialogById(activity,
                                R.string.mydoc_password_lock_dialog_set_password_fail_word_toast_message,
                                new PasswordDialogDismissListener2(this));
                    }
                } else {
                    new ErrorDialogHelper().showErrorDialogById(activity,
                            R.string.mydoc_password_lock_dialog_set_password_fail_length_toast_message,
                            new PasswordDialogDismissListener1(this));
                }

            } else if (1 == startModeEx) {
                // changing an existing password
                if (isPasswordLengthValid(new String[] { newPassword, newPasswordConfirm, oldPassword })) {

                    // Reached once all three lengths pass. The checks then run in order: new
                    // equals confirm, old equals stored, new differs from old. The first failure
                    // picks the error message.
                    if (newPassword.equals(newPasswordConfirm)) {
                        // Old password input is checked.
                        if (oldPassword.equals(curPassword)) {
                            // Old and new password check is performed.
                            if (newPassword.equals(oldPassword)) {
                                new ErrorDialogHelper().showErrorDialogById(activity,
                                        R.string.mydoc_password_lock_dialog_password_error_as_old_word_message,
                                        new PasswordDialogDismissListener4(this));
                            } else {
                                LauncherSettingPrefs.setDocLockPassword(getActivity(), newPassword);
                                Toast.makeText(activity,
                                        R.string.mydoc_password_lock_dialog_set_password_set_toast_message,
                                        Toast.LENGTH_LONG).show();
                                success = true;
                            }
                        } else {
                            new ErrorDialogHelper().showErrorDialogById(activity,
                                    R.string.mydoc_password_lock_dialog_set_password_fail_old_word_toast_message,
                                    new PasswordDialogDismissListener5(this));
                        }
                    } else {
                        new ErrorDialogHelper().showErrorDialogById(activity,
                                R.string.mydoc_password_lock_dialog_set_password_fail_word_toast_message,
                                new PasswordDialogDismissListener6(this));
                    }
                } else {
                    new ErrorDialogHelper().showErrorDialogById(activity,
                            R.string.mydoc_password_lock_dialog_set_password_fail_length_toast_message,
                            new PasswordDialogDismissListener3(this));
                }
            } else if (3 == startModeEx) {
                // password authentication
                if (newPassword.equals(curPassword)) {
                    // Authentication only compares newPassword with the stored value and has no
                    // length check; the old and confirmation strings are ignored.
                    success = true;
                } else {
                    new ErrorDialogHelper().showErrorDialogById(activity,
                            R.string.print_scan_pdf_encryption_error_message,
                            new PasswordDialogDismissListener7(this));
                }
            }
        }

        if (success) {
            // The keyboard is hidden only on success. On failure it is left as it is.
            hideKeyboard();
        }

        return success;
    }

    /**
     * Each non-null entry must have 4 to 20 characters inclusive: lengths 3 and 21 fail, 4 and 20
     * pass. The |= keeps a single failure sticky, null entries are skipped and a null array
     * passes.
     */
    private boolean isPasswordLengthValid(String[] passwords) {
        boolean invalid = false;
        if (passwords != null) {
            for (String password : passwords) {
                if (password != null) {
                    int len = password.length();
                    invalid |= (len < 4
                            || 20 < len);
                }
            }
        }
        return !invalid;
    }

    /*
     * Hide keyboard.
     */
    private void hideKeyboard() {
        Context context = getActivity();
        if (null != context) {
            // Called on cancel and on a successful submit. Only fields that pass isEditTextShown
            // have their window token used.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {
                if (isEditTextShown(oldPasswordEdit)) {
                    imm.hideSoftInputFromWindow(oldPasswordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (isEditTextShown(newPasswordEdit)) {
                    imm.hideSoftInputFromWindow(newPasswordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (isEditTextShown(confirmPasswordEdit)) {
                    imm.hideSoftInputFromWindow(confirmPasswordEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    static boolean isEditTextShown(EditText editText) {
        // View.isShown is false when the view or any ancestor is not visible or it is detached, so
        // fields in GONE rows count as not shown.
        return null != editText && editText.isShown();
    }

    private static void clearText(EditText editText) {
        if (isEditTextShown(editText)) {
            // Hidden fields keep their text. The matching String fields are not touched.
            editText.getEditableText().clear();
        }
    }

    final void clearAllFields() {
        clearText(confirmPasswordEdit);
        clearText(newPasswordEdit);
        clearText(oldPasswordEdit);
    }

    final void focusEmptyField() {
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, such as the UI thread.
        Handler handler = new Handler();
        if (handler != null) {
            // The topmost shown field wins.
            if (isEditTextShown(confirmPasswordEdit)) {
                focusedEdit = confirmPasswordEdit;
            }

            if (isEditTextShown(newPasswordEdit)) {
                focusedEdit = newPasswordEdit;
            }

            if (isEditTextShown(oldPasswordEdit)) {
                focusedEdit = oldPasswordEdit;
            }

            // The field is chosen by visibility only, never by its content. In change mode all
            // three rows show and the old-password field wins. In plain authentication only the
            // new-password field is shown.
            if (null != focusedEdit) {
                focusedEdit.requestFocus();
                // Focus is requested at once, and PasswordFieldFocusTask runs 100 ms later on the
                // same thread.
                handler.postDelayed(new PasswordFieldFocusTask(this),
                        100L);
            }
        }

    }

}
