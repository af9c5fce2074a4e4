/*
 * Edits a Gmail OAuth mail account in one of three modes: new, create or edit. onCreateView
 * inflates the layout, restores mode, record id and display name from saved state, then
 * onNewAccountCreated binds the views and fills them from the fields. startAuth launches sign-in,
 * and onActivityResult packs the returned tokens into accountParams. getAccountData turns the
 * fields and views into a MailAccount. Submit and link both call the inherited saveAccount, cancel
 * calls finishWithResult, and onFinished passes the outcome to the host activity.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.MailAccount;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

public class GmailAccountEditFragment extends OauthAccountEditFragment implements
    View.OnClickListener {

    private View newLinkMessageView = null;
    EditText displayNameEdit = null;
    private TextView accountNameText = null;
    private CheckBox defaultCheckBox = null;
    /**
     * accessToken, refreshToken, accountId2 and accountParams are filled only by onActivityResult
     * and are used when getAccountData builds a new account.
     */
    private String accessToken = null;
    private String refreshToken = null;
    private String accountId2 = null;
    private String accountParams = null;
    private Button submitButton = null;
    private Button cancelButton = null;
    private Button linkButton = null;
    /**
     * The API client, sign-in options and sign-in intent are set only on the fallback path of
     * startAuth.
     */
    GoogleApiClient apiClient = null;
    GoogleSignInOptions signInOptions = null;
    Intent signInIntent = null;

    public GmailAccountEditFragment( Context context) {
        this.context = context;
    }

    /**
     * Builds a new fragment that shares this context. bDefault is stored on this instance first
     * and then passed into the copy's setInitInfo.
     */
    public GmailAccountEditFragment createCopy( EditMode mode, boolean bDefault,
                                               String accountName, MailAccount account, long accountId, int protocol) {
        GmailAccountEditFragment copy = new GmailAccountEditFragment(this.context);
        this.defaultAccount = bDefault;
        copy.setInitInfo(mode, this.defaultAccount, accountName, account, accountId, protocol);
        return copy;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SimpleLog.debugLog("GmailAccountEditFragment", "onCreateView In");
        anchorView = inflater.inflate(R.layout.settings_mail_account_oauth_gmail, container, false);
        int id = 0;
        MailAccount mailAccount = null;
        // The saved id is stored as a long under "mId" and narrowed to int here. Each mode then
        // calls setInitInfo in its own way: create mode passes no name or account, while edit mode
        // first adopts the id as accountId.
        if( savedInstanceState != null ) {
            id = (int) savedInstanceState.getLong("mId");
            this.accountName = savedInstanceState.getString("displayName");
            // This runs before onNewAccountCreated binds the views, so the account is built from
            // the fields restored so far.
            mailAccount = getAccountData();
            editMode = toEditMode( savedInstanceState.getInt("mode") );
            if( editMode == EditMode.CREATE_ACCOUNT ) {
                setInitInfo( editMode, this.defaultAccount, null, null, (long)id, protocol);
            }
            else if( editMode == EditMode.EDIT_ACCOUNT ) {
                this.accountId = id;
                setInitInfo( editMode, this.defaultAccount, this.accountName, mailAccount, this.accountId, protocol);
            }
            else if( editMode == EditMode.NEW_ACCOUNT ) {
                setInitInfo( editMode, this.defaultAccount, this.accountName, mailAccount, id, protocol);
            }
        }
        // This must run after the restore above, because it fills the views from editMode,
        // accountName and defaultAccount.
        onNewAccountCreated();
        SimpleLog.debugLog("GmailAccountEditFragment", "onCreateView Out End");
        return anchorView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The mode is saved as a code from toModeCode and read back with toEditMode, so the two
        // mappings must stay inverse.
        int intValue = toModeCode( editMode );
        outState.putInt("mode", intValue );
        outState.putLong("mId", this.accountId );
        outState.putString("mIndex", "" );
        outState.putInt("mProtocol", protocol );
        // The current text and checkbox state are copied back into the fields, so the saved name
        // reflects unsaved edits.
        this.accountName = this.getTextFromEditText(displayNameEdit);
        outState.putString("displayName", this.accountName );
        this.defaultAccount = this.defaultCheckBox.isChecked();
    }

    @Override
    protected MailAccount getAccountData() {
        SimpleLog.debugLog("GmailAccountEditFragment", "getAccountInfo In");
        MailAccount accountInfo = null;
        if (displayNameEdit != null) {
            this.accountName = this.getTextFromEditText(displayNameEdit);
        }
        if (defaultCheckBox != null) {
            this.defaultAccount = this.defaultCheckBox.isChecked();
        }
        if (account != null) {
            account.setUserName(this.accountName);
            account.setDefaultAccount(this.defaultAccount);
            accountInfo = account;
        } else {
            String host = "imap.gmail.com";
            int port = 993;
            int useSSL = 1;
            accountInfo = new MailAccount(accountId, this.protocol, accountId2, this.accountName, accountParams, this.defaultAccount, false, host, port, useSSL);
        }
        SimpleLog.debugLog("GmailAccountEditFragment", "getAccountInfo Out End");
        return accountInfo;
    }

    @Override
    protected void startAuth() {
        SimpleLog.debugLog("GmailAccountEditFragment", "startAuth In");
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        boolean isAvailable = false;

        // Google Play services APKが利用可能か否かを確認
        int result = api.isGooglePlayServicesAvailable(context);
        // When Play services are available, the sign-in screen is an activity started for result
        // with request code 107, and its answer arrives in onActivityResult.
        if (result != ConnectionResult.SUCCESS) {
            isAvailable = false;
        } else {
            isAvailable = true;
        }

        if (isAvailable) {
            Intent intent = new Intent();
            intent.setClass(context, GmailAccountEdit.class);
            intent.putExtra("FROM", "GMAIL");
            startActivityForResult(intent, 107);
        } else {
            try {

                // Fallback path: it builds a Google sign-in client that is auto-managed by the
                // host activity, which must be a FragmentActivity. Any exception, including a
                // failed cast, is caught and printed. The intent is started without a request
                // code, so its result does not pass through onActivityResult here.
                signInOptions = new GoogleSignInOptions.Builder(
                            GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestScopes(new Scope("email"))
                            .build();

                apiClient = new GoogleApiClient.Builder(getActivity())
                            .enableAutoManage((FragmentActivity) getActivity(), new GmailConnectionFailedListener2(this))
                            .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                            .build();

                signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);

                startActivity(signInIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        SimpleLog.debugLog("GmailAccountEditFragment", "startAuth Out End");
    }

    @Override
    public MessageType checkDuplicate(MailAccount accountInfo ) {
        SimpleLog.debugLog("GmailAccountEditFragment", "isAlreadyAccountInfo In");
        MessageType ret = MessageType.NONE;
        // When the base check reports anything other than NONE, accountId is reset to the existing
        // account's record id, or to 0 when there is no account.
        ret = super.checkDuplicate( accountInfo );
        if( ret != MessageType.NONE ) {
            this.accountId = 0;
            if (account != null) {
                this.accountId = account.getRecordId();
            }
        }
        SimpleLog.debugLog("GmailAccountEditFragment", "isAlreadyAccountInfo Out End");
        return ret;
    }

    @Override
    protected void onNewAccountCreated() {
        SimpleLog.debugLog("GmailAccountEditFragment", "initFragment In");

        // The new-link message stays visible only in create mode.
        newLinkMessageView = anchorView.findViewById(R.id.newLinkMessage);
        if (newLinkMessageView != null) {
            if (editMode != EditMode.CREATE_ACCOUNT) {
                newLinkMessageView.setVisibility(View.GONE);
            }
        }

        linkButton = (Button) anchorView.findViewById(R.id.linkbutton);
        defaultCheckBox = (CheckBox) anchorView.findViewById(R.id.settings_account_default_checkbox_value);
        displayNameEdit = (EditText) anchorView.findViewById(R.id.gmail_display_name_edit);
        displayNameEdit.setOnKeyListener(new GmailDisplayNameKeyListener(this));
        accountNameText = (TextView) anchorView.findViewById(R.id.gmail_accont_name);
        submitButton = (Button) anchorView.findViewById(R.id.buttonGmail);
        cancelButton = (Button) anchorView.findViewById(R.id.buttonCancelGmail);

        TextView headerTextView = (TextView) anchorView.findViewById(R.id.textViewInputMessage);
        // Edit and new modes set their own header and submit labels and prefill the name and
        // default flag. Create mode keeps the layout's defaults.
        if ( editMode == EditMode.EDIT_ACCOUNT ) {
            headerTextView.setText(R.string.settings_email_gmail);
            submitButton.setText(R.string.settings_email_update);
            this.saveAccountData();
            displayNameEdit.setText(this.accountName);
            defaultCheckBox.setChecked(this.defaultAccount);
        } else if (editMode == EditMode.NEW_ACCOUNT) {
            headerTextView.setText(R.string.settings_email_gmail_new);
            submitButton.setText(R.string.settings_email_register);
            this.saveAccountData();
            displayNameEdit.setText(this.accountName);
            defaultCheckBox.setChecked(this.defaultAccount);
        }

        if (submitButton != null) {
            submitButton.setOnClickListener(this);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        if (linkButton != null) {
            linkButton.setOnClickListener(this);
        }

        SimpleLog.debugLog("GmailAccountEditFragment", "initFragment Out End");
    }

    /**
     * Despite its name, this method writes the fields into the views rather than reading from
     * them. When an account is loaded, it also shows the account's server host, labels that line
     * and adopts its record id as accountId.
     */
    private void saveAccountData() {
        SimpleLog.debugLog("GmailAccountEditFragment", "setDefaultValue In");
        if (account != null) {
            if (displayNameEdit != null) {
                displayNameEdit.setText(this.accountName);
            }
            if (accountNameText != null) {
                TextView userNameText = (TextView)anchorView.findViewById(R.id.gmail_accont_name_text);
                userNameText.setText(R.string.settings_email_name);
                accountNameText.setText(account.getServerHost());
                this.accountId = account.getRecordId();
            }
        }
        if (displayNameEdit != null) {
            displayNameEdit.setText(this.accountName);
        }
        if (defaultCheckBox != null) {
            defaultCheckBox.setChecked(this.defaultAccount);
        }
        SimpleLog.debugLog("GmailAccountEditFragment", "setDefaultValue Out End");
    }

    @Override
    public void onClick(View v) {
        SimpleLog.debugLog("GmailAccountEditFragment", "onClick In");
        // Submit and link both lead to the same save path.
        if (v == submitButton || v == linkButton) {
            saveAccount();
        } else if (v == cancelButton) {
            this.finishWithResult();
        }
        SimpleLog.debugLog("GmailAccountEditFragment", "onClick Out End");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SimpleLog.debugLog("GmailAccountEditFragment", "onActivityResult In");
        // Tokens are taken only from a successful result with data. accountParams is set only when
        // both tokens are present, as two key=value entries joined by
        // AppUtility.joinLengthPrefixed. The superclass still receives every result.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                this.accessToken = data.getStringExtra("access_token");
                this.refreshToken = data.getStringExtra("refresh_token");
                this.accountId2 = data.getStringExtra("account_id");
                if (this.accessToken != null && this.refreshToken != null) {
                    this.accountParams = AppUtility.joinLengthPrefixed(new String[]{"access_token=" + this.accessToken, "reflesh_token=" + this.refreshToken});
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        SimpleLog.debugLog("GmailAccountEditFragment", "onActivityResult Out End");
    }

    /**
     * Codes 0, 1 and 2 map to new, create and edit. Any other code falls back to create; for
     * example, 7 yields CREATE_ACCOUNT.
     */
    public OauthAccountEditFragment.EditMode toEditMode(int modeCode) {
        OauthAccountEditFragment.EditMode mode;
        mode = OauthAccountEditFragment.EditMode.CREATE_ACCOUNT;
        if( modeCode == 0 ) {
            mode = OauthAccountEditFragment.EditMode.NEW_ACCOUNT;
        }
        if( modeCode == 1 ) {
            mode = OauthAccountEditFragment.EditMode.CREATE_ACCOUNT;
        }
        if( modeCode == 2 ) {
            mode = OauthAccountEditFragment.EditMode.EDIT_ACCOUNT;
        }
        return mode;
    }

    /**
     * Reverses toEditMode: new is 0, create is 1 and edit is 2. A null mode gives 0.
     */
    public int toModeCode( OauthAccountEditFragment.EditMode mode) {
        int intValue = 0;
        if( mode == OauthAccountEditFragment.EditMode.NEW_ACCOUNT ) {
            intValue = 0;
        }
        if( mode == OauthAccountEditFragment.EditMode.CREATE_ACCOUNT ) {
            intValue = 1;
        }
        if( mode == OauthAccountEditFragment.EditMode.EDIT_ACCOUNT ) {
            intValue = 2;
        }
        return intValue;
    }

    @Override
    protected void onFinished(boolean success) {
        if( protocol == 4) {
            if ( this.isTablet() ) {
                if (protocol == 4) {
                    try {
                        ((MailSettingActivity) this.context).saved = true;
                        ((MailSettingActivity) this.context).onSaveFinished();
                    } catch (ClassCastException e) {
                    }
                }
            } else {
                if (protocol == 4) {
                    try {
                        ((OauthAccountEdit) this.context).onFinished(success);
                    } catch (ClassCastException e) {
                    }
                }
            }
        }
    }
}
