/*
 * Runs the mail settings screen: an account list fragment on top and a command button fragment
 * below. Account editors open in a side container on tablets, or as separate activities started
 * for a result on phones. Picking or adding an account sets the accountMode, protocol, accountId
 * and editingAccount fields, which must all be set before showAccountEditor runs. Protocol 4 uses
 * the OAuth editor and every other protocol uses AccountSettingFragment. Results come back through
 * onActivityResult and onSaveFinished, which refresh the list and, once a save is flagged, close
 * the editor and re-enable the list and OK button.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.Util;
import eu.sellalin.ineoprint.ui.common.CancelableProgressDialog;
import eu.sellalin.ineoprint.ui.common.MailAccount;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;
import eu.sellalin.ineoprint.ui.settings.mail.OauthAccountEditFragment.EditMode;

/**
 * Email 환경 설정 activity
 */
public class MailSettingActivity extends BaseMailSettingActivity implements AccountDetailFragment.OnCancelClickListener,
        AccountDetailFragment.OnDeleteClickListener, AccountDetailFragment.OnOkClickListener, MailSettingsFragment.OnAccountClickListener,
        MailSettingsFragment.OnAddClickListener, MailSettingsFragment.OnAccountLongClickListener, MailSettingButtonFragment.OnCommandButtonClickListener {

    /**
     * List position of the last long click, which confirmDelete reads. showChosenAccountEditor
     * also reads it as the editor mode.
     */
    int selectedIndex = 0;
    /**
     * True after an existing account is clicked and false after Add; it chooses between the edit
     * and create modes of the editors.
     */
    public boolean editingAccount = false;

    /**
     * On tablets, a non-null accountFragment or oauthFragment marks which editor is open in the
     * side pane. showAccountEditor keeps at most one of them set.
     */
    AccountSettingActivity.AccountSettingFragment accountFragment = null;
    OauthAccountEditFragment oauthFragment = null;
    MailSettingsFragment  topFragment = null;
    MailSettingButtonFragment buttonFragment = null;

    Button actionButton = null;
    /**
     * Mode and list index last passed to the tablet editor, kept so onConfigurationChanged can
     * rebuild an equal AccountSettingFragment.
     */
    int accountMode2 = 0;
    int accountIndex = 0;
    /**
     * Non-null while the contextual action bar is showing; onAccountClick finishes it before
     * opening an editor.
     */
    ActionMode actionMode;

    private ActionMode.Callback actionModeCallback = new MailSettingActionModeCallback(this);

    /**
     * 태블릿 여부를 반환하는 함수
     */
    public boolean isTablet() {
        // The resource value can differ by configuration qualifiers, so the answer may change
        // after a configuration change.
        return getResources().getBoolean(R.bool.is_tablet);
    }

    /**
     * Activity 호출
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is not declared here, so it is inherited; database and dialog calls below use
        // it.
        context = this;
        setContentView(R.layout.settings_mail_activity);

        // The two fragments use separate transactions. commit() is asynchronous, so their views do
        // not exist yet when onCreate returns.
        FragmentTransaction fft = getFragmentManager().beginTransaction();
        topFragment = new MailSettingsFragment();
        fft.replace(R.id.setting_mail_top_frgment_container, topFragment);
        fft.commit();

        FragmentTransaction fbt = getFragmentManager().beginTransaction();
        buttonFragment = new MailSettingButtonFragment();
        fbt.replace(R.id.mail_main_button_fragment, buttonFragment);
        fbt.commit();

        progressDialog = new CancelableProgressDialog(this, new MailSettingCancelListener(this), false);
    }

    /**
     * 화면 기본 설정 함수
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // setContentView replaces every view, so each fragment is recreated here and carries state
        // saved from the instance it replaces.
        super.onConfigurationChanged(newConfig);

        setContentView(R.layout.settings_mail_activity);

        FragmentTransaction fst = getFragmentManager().beginTransaction();
        Bundle addr2MailBoxConfigArgs = new Bundle();
        if(topFragment != null) {
            topFragment.saveState(addr2MailBoxConfigArgs);
        }
        topFragment = new MailSettingsFragment();
        topFragment.setArguments(addr2MailBoxConfigArgs);
        fst.replace(R.id.setting_mail_top_frgment_container, topFragment);
        fst.commit();

        Bundle bundle = new Bundle();
        if (buttonFragment != null) {
            buttonFragment.saveButtonState(bundle);
        }
        FragmentTransaction fbt = getFragmentManager().beginTransaction();
        buttonFragment = new MailSettingButtonFragment();
        buttonFragment.setArguments(bundle);
        fbt.replace(R.id.mail_main_button_fragment, buttonFragment);
        fbt.commit();
        // Runs the commits now so the new button fragment has its view before getOkButton is
        // called. Without this, actionButton could be null or point at the discarded button.
        getFragmentManager().executePendingTransactions();
        actionButton = buttonFragment.getOkButton();

        if (isTablet()) {
            if (accountFragment != null) {
                Bundle args = new Bundle();
                accountFragment.saveState(args);

                FragmentTransaction fft = getFragmentManager().beginTransaction();
                // Rebuilt with the remembered accountMode2 and accountIndex, plus the field state
                // saved from the old editor.
                accountFragment = AccountSettingActivity.AccountSettingFragment.newInstance(accountMode2, protocol, accountId, accountIndex, args);
                fft.replace(R.id.setting_mail_account_container, accountFragment);
                fft.commit();
            }
            if (oauthFragment != null) {
                Bundle args = new Bundle();
                oauthFragment.onSaveInstanceState(args);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                MailAccount account = oauthFragment.account;
                String acctName = oauthFragment.accountName;
                boolean isDefault = oauthFragment.defaultAccount;

                oauthFragment = new GmailAccountEditFragment(context);

                // Example: editingAccount false with no account gives CREATE_ACCOUNT;
                // editingAccount false with an account gives NEW_ACCOUNT; editingAccount true
                // always gives EDIT_ACCOUNT.
                EditMode mode = editingAccount ? EditMode.EDIT_ACCOUNT : (account == null ? EditMode.CREATE_ACCOUNT : EditMode.NEW_ACCOUNT);
                oauthFragment.setInitInfo(mode, isDefault, acctName, account, accountId, protocol);

                ft.replace(R.id.setting_mail_account_container, oauthFragment);
                ft.commit();
            }
        }
    }

    /**
     * Activity 처리 완료 함수
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume because the button fragment may have been replaced since
        // actionButton was last set.
        actionButton = buttonFragment.getOkButton();


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * 각 버튼 선택 시 액션 처리 함수
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home returns to the launcher; CLEAR_TOP with SINGLE_TOP reuses a launcher already in the
        // back stack. The method returns true for every item.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, KMLauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Only request code 1, the OAuth editor, reports isRefresh into saved. Code 0 and
        // cancelled results leave saved unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == 1) {
                    saved = data.getBooleanExtra("isRefresh", false);
                }
            }
        }
        // Posted rather than run directly, so the completion task runs after this callback
        // returns, whatever the result code.
        new Handler().post(new MailSettingCompletionTask(this));
    }

    /**
     * Account 저장 함수
     */
    public void saveImapAccount(){
        // Copies each editor field from the views in the account container into inherited fields,
        // then calls save(). Nothing happens unless the plain account editor is open.
        if (accountFragment != null){
            Fragment f = getFragmentManager().findFragmentById(R.id.setting_mail_account_container);
            Activity parent = f.getActivity();
            View addressRoot = parent.findViewById(R.id.settings_account_address);
            addressField = (EditText) addressRoot.findViewById(R.id.settings_account_addr_edittext_value);
            if (addressField != null) {
                address = addressField.getText().toString();
            }

            View userRoot = parent.findViewById(R.id.settings_account_user);
            userField = (EditText) userRoot.findViewById(R.id.settings_account_user_edittext_value);
            if (userField != null) {
                user = userField.getText().toString();
            }

            View pwdRoot = parent.findViewById(R.id.settings_account_password);
            passwordField = (EditText) pwdRoot.findViewById(R.id.settings_account_password_edittext_value);
            if (passwordField != null) {
                password = passwordField.getText().toString();
            }

            View pop3 = parent.findViewById(R.id.settings_account_pop_svr);
            View imap4 = parent.findViewById(R.id.settings_account_imap_svr);
            // Mode 2 reads the POP server field and mode 4 reads the IMAP field. For any other
            // mode serverField keeps what it held before.
            if (accountMode == 2) {
                serverField = (EditText) pop3.findViewById(R.id.settings_account_popserver_edittext_value);
            }
            else if (accountMode == 4) {
                serverField = (EditText) imap4.findViewById(R.id.settings_account_imapserver_edittext_value);
            }
            if (serverField != null) {
                server = serverField.getText().toString();
            }

            View portRoot = parent.findViewById(R.id.settings_account_port);
            portField = (EditText) portRoot.findViewById(R.id.settings_account_port_edittext_value);
            if (portField != null) {
                String ptStr = portField.getText().toString();
                // Empty port text leaves port unchanged; text that is not a number makes parseInt
                // throw NumberFormatException.
                if(ptStr != null && !ptStr.equals(""))
                    port = Integer.parseInt(ptStr);
            }

            View securityRoot = parent.findViewById(R.id.settings_account_security);
            securitySpinner = (Spinner) securityRoot.findViewById(R.id.settings_account_security_list_array_string_list);
            if (securitySpinner != null) {
                securityIndex = securitySpinner.getSelectedItemPosition();
            }

            View delRoot = parent.findViewById(R.id.settings_account_server_del);
            deleteSpinner = (Spinner) delRoot.findViewById(R.id.settings_account_popdel_list_array_string_list);
            if (deleteSpinner != null) {
                deleteIndex = deleteSpinner.getSelectedItemPosition();
            }


            View preRoot = parent.findViewById(R.id.settings_account_prefix);
            prefixField = (EditText) preRoot.findViewById(R.id.settings_account_imapprefix_edittext_value);
            if (prefixField != null) {
                prefix = prefixField.getText().toString();
            }

            View deRoot = parent.findViewById(R.id.settings_account_default);
            defaultCheckBox = (CheckBox) deRoot.findViewById(R.id.settings_account_default_checkbox_value);
            if (defaultCheckBox != null) {
                isDefault = defaultCheckBox.isChecked();
            }

            View ewsUrlRoot = parent.findViewById(R.id.settings_account_ews_url);
            ewsUrlField = (EditText) ewsUrlRoot.findViewById(R.id.settings_account_ews_url_edittext_value);
            if (ewsUrlField != null) {
                ewsUrl = ewsUrlField.getText().toString();
            }
            save();
        }
    }

    /**
     * 버튼 클릭 선택 시 액션 처리 함수
     */
    @Override
    public void onCommandButtonClick(int buttonId) {
        // Preferences are saved for every button. Only button id 0 also closes the screen with
        // RESULT_OK.
        topFragment.savePreferences();
        if (buttonId == 0) {
            Intent i = new Intent();
            setResult(Activity.RESULT_OK, i);
            finish();
        }
    }

    @Override
    public void onOkClicked() {
        // The keyboard is hidden before the editor's views are read and possibly removed.
        hideKeyboard();
        saveImapAccount();
    }

    @Override
    public void onCancelClicked() {
        hideKeyboard();
        // Cancel removes the plain editor, resets accountMode to 0, re-enables the list and OK
        // button on tablets and refreshes the list through onSaveFinished.
        if (accountFragment != null) {
            FragmentTransaction fft = getFragmentManager().beginTransaction();
            fft.remove(accountFragment);
            fft.commit();
            if (isTablet()) {
                topFragment.setEnabledState(true);
            }
            accountMode = 0;
            if (isTablet()) {
                actionButton.setEnabled(true);
            }
            onSaveFinished();
            accountFragment = null;
        }
    }

    /**
     * Delete takes the same path as cancel and removes the editor without saving.
     */
    @Override
    public void onDeleteClicked() {
        hideKeyboard();
        if (accountFragment != null) {
            FragmentTransaction fft = getFragmentManager().beginTransaction();
            fft.remove(accountFragment);
            fft.commit();
            onSaveFinished();
            if (isTablet()) {
                topFragment.setEnabledState(true);
            }
            accountMode = 0;
            if (isTablet()) {
                actionButton.setEnabled(true);
            }
            onSaveFinished();
            accountFragment = null;
        }
    }

    @Override
    public void onAddClick() {
        // Protocol defaults to 4 and the dialog preselects item 0. The dialog does not block, so
        // the resets after it run before the user picks a type.
        accountMode = 0;
        protocol = 4;

        String[] items = getResources().getStringArray(R.array.settings_account_type_list);
        Util.getInstance().showSingleChoiceDialogWithNegative(MailSettingActivity.this, getString(R.string.settings_account_type_sel_title), items,
                0, itemListener, positiveListener, negativeListener);        accountId = 0;
        editingAccount = false;
        accountMode = 0;
    }

    @Override
    public void onAccountClick(int index) {
        // Maps the stored account type to editor mode and protocol: 0 gives mode 4 and protocol 0;
        // 1 gives 2 and 1; 2 gives 0 and 2; 3 gives 5 and 3; 4 gives 0 and 4. Any other type gives
        // mode 0 and keeps the previous protocol.
        int mode = 4;
        if (actionMode != null) {
            actionMode.finish();
        }
        editingAccount = true;
        // index must match the order of getAllAccounts, because that list is read again here
        // rather than taken from the list fragment.
        List<MailAccount> mContentSet = AccountDatabase.getInstance(context).getAllAccounts();
        MailAccount cAccount = (MailAccount)mContentSet.get(index);
        if (cAccount.getAccountId() == 0){
            protocol = 0;
        }
        else if (cAccount.getAccountId() == 1){
            mode = 2;
            protocol = 1;
        }
        else if (cAccount.getAccountId() == 2){
            mode = 0;
            protocol = 2;
        }
        else if (cAccount.getAccountId() == 3){
            mode = 5;
            protocol = 3;
        }
        else if (cAccount.getAccountId() == 4){
            mode = 0;
            protocol = 4;
        }
        else {
            mode = 0;
        }

        accountMode= mode;
        // accountId holds the database record id, not the type code that getAccountId returned.
        accountId = cAccount.getRecordId();

        showAccountEditor(mode, index);
        // The OK button stays disabled while an editor is open on a tablet; cancel, delete or a
        // flagged save re-enables it.
        if (isTablet()) {
            actionButton.setEnabled(false);
        }
    }

    @Override
    public void onAccountLongClick(int index, boolean isChecked) {
        // Checking an item, or any long click while no action mode runs, starts the action mode.
        // Unchecking while it runs finishes it. A negative index is stored but otherwise ignored.
        selectedIndex = index;
        if (index >= 0) {
            if (isChecked || actionMode == null) {
                if (actionMode == null) {
                    actionMode = startActionMode(actionModeCallback);
                }
            }
            else {
                actionMode.finish();
            }
        }
    }

    /**
     * Puts the selected account in pendingAccount for the confirm listener. The message names its
     * server host, or its user name when the host is empty.
     */
    void confirmDelete(final ActionMode mode) {
        DialogInterface.OnClickListener listener = new SaveAccountClickListener(this, mode);
        pendingAccount = (MailAccount)AccountDatabase.getInstance(context).getAllAccounts().get(selectedIndex);
        String message = "";
        if (pendingAccount.getServerHost().length() > 0) {
            message = String.format(getResources().getString(R.string.settings_email_delete_confirm), pendingAccount.getServerHost());
        }
        else {
            message = String.format(getResources().getString(R.string.settings_email_delete_confirm), pendingAccount.getUserName());
        }
        Util.showConfirmDialog(context, R.string.settings_email_delete_confirm_title, message, listener);
    }

    /**
     * Opens the editor for a new account of the type chosen in the account type dialog: the list
     * position is the editor mode, and the choice listener has put the protocol in serverType.
     */
    void showChosenAccountEditor() {
        accountMode = selectedIndex;
        protocol = serverType;
        accountId = 0;
        editingAccount = false;
        showAccountEditor(selectedIndex, -1);
    }

    /**
     * On tablets the editor replaces the side pane and the other editor field is cleared. On
     * phones an activity is started with request code 1 for OAuth and 0 otherwise.
     */
    private void showAccountEditor(int mode, int itemIndex) {
        boolean isDefault = false;
        String accountName = null;
        if (isTablet()) {
            accountMode2 = mode;
            accountIndex = itemIndex;
            if (protocol == 4) {
                accountFragment = null;

                // For a new account accountId is 0. The edit branch below expects this lookup to
                // return an account.
                MailAccount account = AccountDatabase.getInstance(context).getAccount(accountId);
                oauthFragment = new GmailAccountEditFragment(context);

                EditMode m = EditMode.CREATE_ACCOUNT;
                if (editingAccount) {
                    m = EditMode.EDIT_ACCOUNT;
                    // The default flag is read from default_account, as in OauthAccountEdit.
                    isDefault = account.isDefaultAccount();
                    accountName =account.getUserName();
                }

                oauthFragment.setInitInfo(m, isDefault, accountName, account, accountId, protocol);
                FragmentTransaction fft = getFragmentManager().beginTransaction();
                fft.replace(R.id.setting_mail_account_container, oauthFragment);
                fft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fft.commit();
            } else {
                oauthFragment = null;

                accountFragment = AccountSettingActivity.AccountSettingFragment.newInstance(accountMode2, protocol, accountId, accountIndex);
                FragmentTransaction fft = getFragmentManager().beginTransaction();
                fft.replace(R.id.setting_mail_account_container, accountFragment);
                fft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fft.commit();
            }
        } else {
            if (protocol == 4) {
                Intent eintent =  new Intent(this, OauthAccountEdit.class);
                // Mode 1 means create and 2 means edit; OauthAccountEdit treats 1 as create and
                // anything else as edit.
                eintent.putExtra("mode", editingAccount ? 2 : 1);
                eintent.putExtra("protocol", protocol);
                eintent.putExtra("mId", accountId);
                startActivityForResult(eintent, 1);
            } else {
                Intent intent = new Intent(this, AccountSettingActivity.class);
                intent.putExtra("mode", mode);
                intent.putExtra("index", itemIndex);
                intent.putExtra("protocol", protocol);
                intent.putExtra("mId", accountId);
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    public void onAttachFragment(Fragment f) {
        super.onAttachFragment(f);
        // The list is disabled whenever an AccountSettingFragment attaches, whether it was opened
        // or rebuilt after a configuration change. Class simple names are compared.
        if (f != null) {
            String nam = f.getClass().getSimpleName();
            if (AccountSettingActivity.AccountSettingFragment.class.getSimpleName().equals(nam)) {
                if (topFragment != null) {
                    topFragment.setEnabledState(false);
                }
            }
        }
    }

    @Override
    protected void onSaveFinished() {
        // The list is refreshed on every call. Editors are closed and controls re-enabled only
        // when saved is set, and saved is cleared first so a later call does not repeat this.
        topFragment.setupAccountList();
        if (saved) {
            saved = false;
            if (accountFragment != null) {
                FragmentTransaction fft = getFragmentManager().beginTransaction();
                fft.remove(accountFragment);
                fft.commit();
                accountFragment = null;
            }
            if (oauthFragment != null) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.remove(oauthFragment);
                ft.commit();
                oauthFragment = null;
            }
            topFragment.setEnabledState(true);
            accountMode = 0;
            actionButton.setEnabled(true);
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs a window token, so nothing happens when no view has focus.
        if (getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 계정 설정 선택 팝업 리스너
     */
    final DialogInterface.OnClickListener positiveListener = new ServerChoiceListener(this);

    /**
     * Field initializers run when the activity is constructed; onAddClick passes these three
     * listeners to the account type dialog.
     */
    final DialogInterface.OnClickListener itemListener = new DiscardChangesListener(this);

    final DialogInterface.OnClickListener negativeListener = new EnableOnCancelListener(this);

    /**
     * Account awaiting delete confirmation, set by confirmDelete.
     */
    MailAccount pendingAccount = null;
}
