/*
 * Drives the SharePoint account form in create and edit modes. In create mode the user types the
 * site URL, user name and password. startAuth hands these to SharePointAuthActivity, and
 * onActivityResult stores the returned cookies, account name and site URL in fields.
 * getAccountInfo later packs those fields into a SharePointAccountInfo together with the typed
 * display name. In edit mode the stored accountInfo fills the form, hides the credential rows, and
 * its values override those fields in getAccountInfo. checkDuplicate compares the result against
 * the AccountManager list, and onSaveInstanceState and onCreateView pass the same values through a
 * Bundle using matching keys.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointAccountInfo;

import java.util.List;

public class SharePointAccountEditFragment extends AccountEditFragment implements View.OnClickListener {
    private EditText displayNameEdit = null;
    EditText  domainNameEdit = null;
    private EditText passwordEdit = null;
    private EditText userNameEdit = null;
    private TextView accountNameView = null;
    /**
     * Cookie values start empty rather than null, so a create-mode getAccountInfo before any
     * sign-in passes empty strings. onActivityResult replaces them, and in edit mode
     * getAccountInfo overwrites them from accountInfo.
     */
    private String rtFa = "";
    private String fedAuth = "";
    /**
     * Stays null until sign-in returns or setDefaultValue runs. checkDuplicate resets it after it
     * finds a duplicate.
     */
    private String accountName = null;
    /**
     * Site URL sent back by the auth activity, possibly rewritten to https. When it is set,
     * getAccountInfo uses its normalized form instead of the typed domain text.
     */
    private String siteUrl  = null;

    private String savedDisplayName = null;

    private Button saveButton = null;
    private Button cancelButton = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState){
        SimpleLog.debugLog( "SharePointAccountEditFragment", "onCreateView In");

        // The layout must be inflated before onAuthResult, which looks up every view under
        // rootView.
        this.rootView = inflater.inflate(R.layout.account_management_sharepoint, container, false);
        // Restores the values written by onSaveInstanceState, so the keys must stay identical in
        // both methods. In create mode only the mode is reapplied, while edit mode rebuilds the
        // stored account from the saved fields.
        if( savedInstanceState != null ) {
            final int dbId = savedInstanceState.getInt("db_Id");
            final String accountName = savedInstanceState.getString("account_name");
            final String displayName = savedInstanceState.getString("display_name");
            final String siteUrl = savedInstanceState.getString("site_url");
            final String rtFa = savedInstanceState.getString("rtFa");
            final String fedAuth = savedInstanceState.getString("fed_auth");
            final EditMode mode = (EditMode)savedInstanceState.getSerializable("mode");

            if( mode == EditMode.CREATE_ACCOUNT ) {
                setInitInfo( mode, null );
            } else if( mode == EditMode.EDIT_ACCOUNT ) {
                final SharePointAccountInfo accountInfo = new SharePointAccountInfo(dbId, accountName, displayName, siteUrl, rtFa, fedAuth);
                setInitInfo( mode, accountInfo );
            }
        }
        // Binds the views and listeners and applies the mode-specific labels. It runs on every
        // view creation, not only after sign-in.
        onAuthResult();


        SimpleLog.debugLog( "SharePointAccountEditFragment", "onCreateView Out End");
        return this.rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState ){
        super.onSaveInstanceState(outState);

        // The snapshot comes from getAccountInfo. In edit mode it holds the stored account's id,
        // name, URL and cookies; in create mode it holds id -1 and the typed display name. The
        // casts hold because getAccountInfo here always builds a SharePointAccountInfo.
        final AccountDataInfo accountInfo = getAccountInfo();

        outState.putInt("db_Id", accountInfo.getId());
        outState.putString("account_name", accountInfo.getAccountName());
        outState.putString("display_name", accountInfo.getDisplayName());
        outState.putString("site_url", ((SharePointAccountInfo)accountInfo).getSiteUrl());
        outState.putString("rtFa", ((SharePointAccountInfo)accountInfo).getRtFa());
        outState.putString("fed_auth", ((SharePointAccountInfo)accountInfo).getFedAuth());
        outState.putSerializable("mode", this.editMode);
    }

    @Override
    protected AccountDataInfo getAccountInfo() {
        SimpleLog.debugLog("SharePointAccountEditFragment", "getAccountInfo In");

        // -1 marks an account that is not yet stored; only the edit-mode branch below replaces it.
        int id = -1;
        final String displayName = getTextFromEditText(displayNameEdit);
        String siteUrlString = getTextFromEditText(domainNameEdit);

        // Site URL precedence: first the typed domain text, then the normalized URL returned by
        // sign-in, then in edit mode the stored URL. Each later step overwrites the earlier one.
        if( this.siteUrl != null ) {
            siteUrlString = normalizeUrl(this.siteUrl);
        }
        // In edit mode the stored account also overwrites the name and cookie fields, so while
        // accountInfo is set the result always carries the stored values.
        if( this.accountInfo != null ) {
            id = this.accountInfo.getId();
            this.accountName = this.accountInfo.getAccountName();
            siteUrlString = ((SharePointAccountInfo)this.accountInfo).getSiteUrl();
            this.rtFa = ((SharePointAccountInfo)this.accountInfo).getRtFa();
            this.fedAuth = ((SharePointAccountInfo)this.accountInfo).getFedAuth();
        }

        final SharePointAccountInfo accountInfo
                = new SharePointAccountInfo(id, this.accountName, displayName, siteUrlString, this.rtFa, this.fedAuth);

        SimpleLog.debugLog("SharePointAccountEditFragment", "getAccountInfo Out End");
        return accountInfo;
    }

    @Override
    protected void startAuth() {
        SimpleLog.debugLog( "SharePointAccountEditFragment", "startAuth In");

        // Reads the raw form values. The extra keys must match those read in
        // SharePointAuthActivity.readIntent, and the answer arrives in onActivityResult under
        // request code 100.
        final String siteUrl = getTextFromEditText(domainNameEdit);
        final String accontName = getTextFromEditText(userNameEdit);
        final String password = getTextFromEditText(passwordEdit);

        Intent intent = new Intent();
        intent.setClass(context, SharePointAuthActivity.class);
        intent.putExtra("site_url", siteUrl);
        intent.putExtra("account_name", accontName);
        intent.putExtra("password", password);

        startActivityForResult(intent, 100);
        SimpleLog.debugLog( "SharePointAccountEditFragment", "startAuth Out End");
    }


    private String normalizeUrl(final String urlString) {
        String base = urlString;
        if (base != null) {
            final String delimiter = "://";
            if (base.contains(delimiter)) {
                int start = base.indexOf(delimiter) + delimiter.length();
                if (start >= 0) {
                    // UrlはHost部分とPath部分に分ける
                    // サーバー名やプロトコルは大文字小文字を区別しない
                    final int index = base.indexOf("/", start);
                    // index is -1 when no slash follows the host, and equals start when the host
                    // is empty. In both cases everything is lowercased.
                    if (index > start) {
                        final String host = base.substring(0, index);
                        final String path = base.substring(index);
                        base = host.toLowerCase() + path;
                    } else {
                        base = base.toLowerCase();
                    }
                }
            }
        }

        return base;
    }

    /**
     * Returns the first conflict found among the stored accounts. It skips the entry with the same
     * id, so an edited account never conflicts with itself, and it compares only entries whose
     * storage type is 1. A matching account name counts as DUPLICATE_USERNAME only when the input
     * site URL, compared as given, equals the stored URL after normalizeUrl. An equal display name
     * counts as DUPLICATE_DISPLAYNAME unless it is empty.
     */
    @Override
    public MessageType checkDuplicate(final AccountDataInfo accountDataInfo) {
        SimpleLog.debugLog("SharePointAccountEditFragment", "isAlreadyAccountInfo In");

        MessageType messageType = MessageType.NONE; // 初期化
        // アカウント設定が重複しているか判定

        final List<AccountDataInfo> accountList = AccountManager.getInstance().getInfoList();
        if( accountList != null ) {
            SimpleLog.debugLog("SharePointAccountEditFragment", "isAlreadyAccountInfo accountDataInfo != null");
            for(final AccountDataInfo accountInfo : accountList) {
                if( accountDataInfo.getId() != accountInfo.getId() ) {
                    if( accountInfo.getStorageType() == 1 ) {
                        if( accountInfo.getAccountName().equals(accountDataInfo.getAccountName()) ) {
                            // site_url が同じ場合は重複にする
                            final String inputSiteUrl = ((SharePointAccountInfo)accountDataInfo).getSiteUrl();
                            final String storedSiteUrl = normalizeUrl(((SharePointAccountInfo)accountInfo).getSiteUrl());
                            if( inputSiteUrl != null && inputSiteUrl.equals(storedSiteUrl) ) {
                                SimpleLog.debugLog("SharePointAccountEditFragment", "isAlreadyAccountInfo AccountName NG");
                                messageType = MessageType.DUPLICATE_USERNAME;
                                break;
                            }
                        }
                        // This check is reached only when the name check did not break, so a clash
                        // on both name and display name reports DUPLICATE_USERNAME.
                        if( accountInfo.getDisplayName().equals(accountDataInfo.getDisplayName()) ) {
                            if( !accountDataInfo.getDisplayName().equals("")) {
                                SimpleLog.debugLog("SharePointAccountEditFragment", "isAlreadyAccountInfo DisplayName NG");
                                messageType = MessageType.DUPLICATE_DISPLAYNAME;
                                break;
                            }
                        }
                    }
                }
            }
        }

        // A new account falls back to an empty name and an edited one to its stored name,
        // discarding any name received from sign-in.
        if( messageType != MessageType.NONE ) {
            // 重複時はアカウント名を元に戻しておく
            this.accountName = "";
            if( this.accountInfo != null ) {
                this.accountName = this.accountInfo.getAccountName();
            }
        }
        SimpleLog.debugLog("SharePointAccountEditFragment", "isAlreadyAccountInfo Out End");
        return messageType;
    }

    /**
     * Looks up all form views in rootView, so rootView must already be inflated. editMode must be
     * set before this runs, because it picks the message, the button label and, in edit mode, the
     * call to setDefaultValue. If editMode is neither mode, the labels keep their layout defaults.
     */
    @Override
    protected void onAuthResult(){
        SimpleLog.debugLog( "SharePointAccountEditFragment", "initFragment In");

        final TextView messageView = (TextView)rootView.findViewById(R.id.textViewInputMessage);

        this.displayNameEdit = (EditText)rootView.findViewById(R.id.sharepoint_display_name_edit);
        this.displayNameEdit.setOnKeyListener(new SharePointAccountKeyListener(this));

        this.domainNameEdit = (EditText)rootView.findViewById(R.id.sharepoint_domain_name_edit);
        // The domain field gets its own key listener and a focus listener. The placeholder
        // selection is applied at once so that typing replaces the bracketed part.
        this.domainNameEdit.setOnKeyListener(new SharePointAccountEditKeyListener(this));
        this.domainNameEdit.setOnFocusChangeListener(new SharePointAccountFocusListener(this));
        selectDomainPlaceholder(this.domainNameEdit);

        this.passwordEdit = (EditText)rootView.findViewById(R.id.sharepoint_password_edit);

        this.userNameEdit = (EditText)rootView.findViewById(R.id.sharepoint_user_name_edit);

        this.accountNameView = (TextView)rootView.findViewById(R.id.sharepoint_accont_name);

        this.saveButton = (Button)rootView.findViewById(R.id.buttonSharePoint);
        this.cancelButton = (Button)rootView.findViewById(R.id.buttonCancelSharePoint);

        if (this.editMode == EditMode.CREATE_ACCOUNT) {
            messageView.setText(R.string.saas_account_sharepoint_new);
            this.saveButton.setText(R.string.account_link);

        } else if (this.editMode == EditMode.EDIT_ACCOUNT) {
            messageView.setText(R.string.saas_account_sharepoint);
            this.saveButton.setText(R.string.account_update);
            setDefaultValue();
        }

        if( saveButton != null ) {
            saveButton.setOnClickListener(this);
        }
        if( cancelButton != null ) {
            cancelButton.setOnClickListener(this);
        }
        SimpleLog.debugLog( "SharePointAccountEditFragment", "initFragment Out End");
    }

    /*
     * ドメイン名入力欄にフォーカスを当て、少し遅れてタスクを実行する
     */
    final void focusDomainName() {
        // The Handler binds to the calling thread's looper, so this must run on a thread that has
        // one. The keyboard task is posted 100 ms after focus is requested.
        final Handler handler = new Handler();
        if( handler != null ) {
            this.domainNameEdit.requestFocus();
            handler.postDelayed( new SharePointAccountShowKeyboardTask(this), 100);
        }
    }

    /**
     *ドメイン名入力欄のテキスト選択
     * @param domainName
     */
    void selectDomainPlaceholder(final EditText domainName) {
        SimpleLog.debugLog("SharePointAccountEditFragment", "setDomainNameSelected In");

        if( domainName != null ) {
            // Acts only when the field still holds the exact placeholder that
            // SharePointAccountEditText sets. The selection runs from the index of '[' (7) to one
            // past ']' (20), covering the bracketed text and its brackets. Any other text leaves
            // the cursor where it is.
            final String inputStr = getTextFromEditText(domainName);
            final String orgText = "http://[your domain].sharepoint.com/teamsite";
            if( inputStr != null && inputStr.equals(orgText)) {
                final int startIndex = inputStr.indexOf("[");
                final int endIndex = inputStr.indexOf("]") + 1;
                domainName.setSelection(startIndex, endIndex);
            }
        }
        SimpleLog.debugLog("SharePointAccountEditFragment", "setDomainNameSelected Out End");
    }

    /*
	 * 保存済みアカウントのデフォルト値設定
	 */
    private void setDefaultValue() {
        // Acts only when accountInfo is set, and onAuthResult calls it only in edit mode. It hides
        // the credential rows with their labels and shows the stored site URL and account name as
        // plain text instead, so an existing account offers no credential inputs.
        SimpleLog.debugLog("SharePointAccountEditFragment", "setDefaultValue In");

        if (accountInfo != null) {
			/*
			 * 表示名の設定
			 */
            if (this.displayNameEdit != null) {
                this.displayNameEdit.setText(this.accountInfo.getDisplayName());
            }

			/*
			 * ドメイン名欄を非表示にする
			 */
            if (this.domainNameEdit != null) {
                ((TextView) this.rootView.findViewById(R.id.sharepoint_domain_name_text)).setVisibility(View.GONE);
                domainNameEdit.setVisibility(View.GONE);
            }
			/*
			 * ユーザー名欄を非表示にする
			 */
            if (this.userNameEdit != null) {
                ((TextView) this.rootView.findViewById(R.id.sharepoint_user_name_text)).setVisibility(View.GONE);
                this.userNameEdit.setVisibility(View.GONE);
            }
			/*
			 * パスワード欄を非表示にする
			 */
            if (this.passwordEdit != null) {
                ((TextView) this.rootView.findViewById(R.id.sharepoint_password_text)).setVisibility(View.GONE);
                this.passwordEdit.setVisibility(View.GONE);
            }

            final TextView siteUrlView = (TextView) this.rootView.findViewById(R.id.sharepoint_site_url_name);
            if (siteUrlView != null) {
                siteUrlView.setVisibility(View.VISIBLE);
                siteUrlView.setText(((SharePointAccountInfo) this.accountInfo).getSiteUrl());
            }

            final TextView siteUrlTextView = (TextView) this.rootView.findViewById(R.id.sharepoint_site_url_name_text);
            if (siteUrlTextView != null) {
                siteUrlTextView.setVisibility(View.VISIBLE);
            }

            if (this.accountNameView != null) {
                ((TextView) this.rootView.findViewById(R.id.sharepoint_accont_name_text)).setText(R.string.account_name);
                this.accountNameView.setText(this.accountInfo.getAccountName());
                // Primes the field as well, although getAccountInfo also takes the name from
                // accountInfo.
                this.accountName = this.accountInfo.getAccountName();
            }
        }
        SimpleLog.debugLog("SharePointAccountEditFragment", "setDefaultValue Out End");
    }

    @Override
    public void onClick(final View v) {
        SimpleLog.debugLog("SharePointAccountEditFragment", "onClick In");

        if (v == this.saveButton) {
            // Create mode requires non-empty domain text before it hands off to onButtonClick; an
            // empty field shows the required-field dialog instead. Edit mode hides the domain
            // field, so it goes straight to onButtonClick.
            if (this.editMode == EditMode.CREATE_ACCOUNT) {
                final String domainNameStr = getTextFromEditText(this.domainNameEdit);

                if ((domainNameStr != null) && (!domainNameStr.equals(""))) {
                    onButtonClick();
                } else {
                    /*
                     *エラーダイアログを表示
                     */
                    final Resources resource = getResources();
                    final String alertMsg = resource.getString(R.string.required_field_message);
                    if( rootView != null ) {
                        final ErrorDialogHelper errorDialogHelper = new ErrorDialogHelper();
                        errorDialogHelper.showErrorDialog(rootView.getContext(), alertMsg, null);
                    }
                }
            } else if (this.editMode == EditMode.EDIT_ACCOUNT) {
                onButtonClick();
            }
        } else if (v == this.cancelButton) {
            finish();
        }

        SimpleLog.debugLog("SharePointAccountEditFragment", "onClick Out End");
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        SimpleLog.debugLog("SharePointAccountEditFragment", "onActivityResult In");

        // A successful sign-in fills the fields that getAccountInfo reads next, and the extra keys
        // must match those put by SharePointAuthActivity.finishAuthentication. Result code 1 shows
        // the login-failed dialog, and any other code, such as a cancel, leaves the state
        // unchanged. requestCode is not checked.
        if( resultCode == Activity.RESULT_OK && data != null) {
            this.rtFa = data.getStringExtra("rtfa");
            this.fedAuth = data.getStringExtra("fedauth");
            this.accountName = data.getStringExtra("account_name");
            this.siteUrl = data.getStringExtra("site_url");
        } else if( resultCode == 1 ) {
            final Resources resource = getResources();
            if( resource != null ) {
                final String errorMsg = resource.getString(R.string.sharepoint_login_failed_message);
                if( rootView != null ) {
                    final ErrorDialogHelper errorDialogHelper = new ErrorDialogHelper();
                    errorDialogHelper.showErrorDialog(rootView.getContext(), errorMsg, null);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        SimpleLog.debugLog("SharePointAccountEditFragment", "onActivityResult Out End");
    }

    /* (非 Javadoc)
     * @see android.support.v4.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        // When finishOnResume is set, the host window's soft input mode is switched to pan before
        // the base class resumes.
        if( this.finishOnResume ) {
            Activity activity = getActivity();
            if( activity != null ) {
                Window window = activity.getWindow();
                if( window != null ) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        }
        super.onResume();
    }


}
