/*
 * Fragment for creating or editing a Google Docs storage account: a display-name field, the
 * account name, and link, confirm and cancel buttons. startAuth launches GoogleDocsAuthActivity
 * when Google Play services is available, and otherwise uses the Google sign-in API. On RESULT_OK,
 * onActivityResult stores the returned access token, refresh token and account id in fields.
 * getAccountInfo combines those fields with the display name, but a stored accountInfo overrides
 * them. Edit state survives recreation through onSaveInstanceState and onCreateView using the same
 * bundle keys, and onAuthResult then binds and prefills the views for the current edit mode.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.googledocs.GoogleDocsAccountInfo;

public class GoogleDocsAccountEditFragment extends AccountEditFragment implements View.OnClickListener {
	private View linkMessageView = null;
	private EditText displayNameEdit = null;
	private TextView accountNameText = null;

	/**
	 * Filled by onActivityResult; getAccountInfo replaces these with the stored account's values
	 * whenever accountInfo is set.
	 */
	private String accessToken = null;
	private String refreshToken = null;
	private String accountId = null;

	private Button confirmButton = null;
	private Button cancelButton = null;
	private Button linkButton = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    SimpleLog.debugLog("GoogleDocsAccountEditFragment", "onCreateView In");
		rootView = inflater.inflate(R.layout.account_management_googledocs, container, false);
		// Rebuilds the edit state from the keys written by onSaveInstanceState, so the key strings
		// in both methods must match exactly.
		if (savedInstanceState != null) {
			int dbId = savedInstanceState.getInt("db_Id");
			String accountName = savedInstanceState.getString("account_name");
			String displayName = savedInstanceState.getString("display_name");
			String accessToken = savedInstanceState.getString("access_token");
			String refreshToken = savedInstanceState.getString("refresh_token");
			EditMode mode = (EditMode) savedInstanceState.getSerializable("mode");
			// CREATE_ACCOUNT and EDIT_ACCOUNT rebuild the same account object; NEW_ACCOUNT starts
			// with none. Any other or missing mode leaves the init info unchanged.
			if (mode == EditMode.CREATE_ACCOUNT) {
				setInitInfo(mode, new GoogleDocsAccountInfo(dbId, accountName, displayName, accessToken, refreshToken));
			} else if (mode == EditMode.EDIT_ACCOUNT) {
				setInitInfo(mode, new GoogleDocsAccountInfo(dbId, accountName, displayName, accessToken, refreshToken));
			} else if (mode == EditMode.NEW_ACCOUNT) {
				setInitInfo(mode, null);
			}
		}
		// Runs after the state is restored, so the edit mode and prefilled values it reads are
		// already current.
		this.onAuthResult();
		SimpleLog.debugLog("GoogleDocsAccountEditFragment", "onCreateView Out End");
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the merged view of the account, so a display name typed but not yet confirmed is
		// kept across recreation.
		AccountDataInfo accountInfo = this.getAccountInfo();
		outState.putInt("db_Id", accountInfo.getId());
		outState.putString("account_name", accountInfo.getAccountName());
		outState.putString("display_name", accountInfo.getDisplayName());
		outState.putString("access_token", ((GoogleDocsAccountInfo) accountInfo).getAccessToken());
		outState.putString("refresh_token", ((GoogleDocsAccountInfo) accountInfo).getRefreshToken());
		outState.putSerializable("mode", this.editMode);
	}

	@Override
	protected AccountDataInfo getAccountInfo() {
		SimpleLog.debugLog("GoogleDocsAccountEditFragment", "getAccountInfo In");
		String displayName = this.getTextFromEditText(this.displayNameEdit);
		// With no stored account, dbId stays -1 and the values come from the last authentication
		// result.
		int dbId = -1;
		// A stored account takes priority: its name and tokens overwrite the fields before the new
		// object is built.
		if (accountInfo != null) {
			dbId = accountInfo.getId();
			this.accountId = accountInfo.getAccountName();
			this.accessToken = ((GoogleDocsAccountInfo) accountInfo).getAccessToken();
			this.refreshToken = ((GoogleDocsAccountInfo) accountInfo).getRefreshToken();
		}
		GoogleDocsAccountInfo info = new GoogleDocsAccountInfo(dbId, this.accountId, displayName,
				this.accessToken, this.refreshToken);
		SimpleLog.debugLog("GoogleDocsAccountEditFragment", "getAccountInfo Out End");
		return info;
	}

	@Override
	protected void startAuth() {
		SimpleLog.debugLog("GoogleDocsAccountEditFragment", "startAuth In");

		// Play services available means the dedicated auth activity runs; its reply comes back to
		// onActivityResult under request code 103.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == ConnectionResult.SUCCESS) {
			Intent intent = new Intent();
			intent.setClass(this.context, GoogleDocsAuthActivity.class);
			this.startActivityForResult(intent, 103);
		} else {
			try {
		        // The fallback requests email access and lets enableAutoManage tie the client to
		        // the activity's lifecycle; any exception while building or launching sign-in is
		        // only printed.
		        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
						requestEmail().
						requestScopes(new Scope("email")).
						build();
				GoogleApiClient googleApiClient = new GoogleApiClient.Builder(getActivity())
                        .enableAutoManage(getActivity(), new GoogleDocsConnectionListener(this))
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
                
                // start Sign In
        		startActivity(Auth.GoogleSignInApi.getSignInIntent(googleApiClient));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		SimpleLog.debugLog("GoogleDocsAccountEditFragment", "startAuth Out End");
	}

	@Override
	public MessageType checkDuplicate(AccountDataInfo param) {
	    SimpleLog.debugLog("GoogleDocsAccountEditFragment", "isAlreadyAccountInfo In");
		MessageType result = MessageType.NONE;
		// The base class decides whether the account is a duplicate. On a duplicate, accountId is
		// reset to an empty string, or to the stored account's name when there is one.
		result = super.checkDuplicate(param);
		if (result != MessageType.NONE) {
			this.accountId = "";
			if (accountInfo != null) {
				this.accountId = accountInfo.getAccountName();
			}
		}
		SimpleLog.debugLog("GoogleDocsAccountEditFragment", "isAlreadyAccountInfo Out End");
		return result;
	}

	@Override
	protected void onAuthResult() {
	    SimpleLog.debugLog("GoogleDocsAccountEditFragment", "initFragment In");
		this.linkMessageView = this.rootView.findViewById(R.id.newLinkMessage);
		if (this.linkMessageView != null) {
			// The "new link" message stays visible only in NEW_ACCOUNT mode.
			if (this.editMode != EditMode.NEW_ACCOUNT) {
				this.linkMessageView.setVisibility(View.GONE);
			}
		}
		this.linkButton = (Button) this.rootView.findViewById(R.id.linkbutton);

		this.displayNameEdit = (EditText) this.rootView.findViewById(R.id.googledocs_display_name_edit);
		this.displayNameEdit.setOnKeyListener(new GoogleDocsAccountKeyListener(this));
		this.accountNameText = (TextView) this.rootView.findViewById(R.id.googledocs_accont_name);
		this.confirmButton = (Button) this.rootView.findViewById(R.id.buttonGoogleDocs);
		this.cancelButton = (Button) this.rootView.findViewById(R.id.buttonCancelGoogleDocs);

		TextView inputMessage = (TextView) this.rootView.findViewById(R.id.textViewInputMessage);
		// Only CREATE_ACCOUNT and EDIT_ACCOUNT change the labels and prefill the fields;
		// NEW_ACCOUNT keeps the layout defaults.
		if (this.editMode == EditMode.CREATE_ACCOUNT) {
			inputMessage.setText(R.string.saas_account_googledocs_new);
			this.confirmButton.setText(R.string.account_regist);
			this.isExistingAccount();
		} else if (this.editMode == EditMode.EDIT_ACCOUNT) {
			inputMessage.setText(R.string.saas_account_googledocs);
			this.confirmButton.setText(R.string.account_update);
			this.isExistingAccount();
		}

		if (this.confirmButton != null) {
			this.confirmButton.setOnClickListener(this);
		}

		if (this.cancelButton != null) {
			this.cancelButton.setOnClickListener(this);
		}

		if (this.linkButton != null) {
			this.linkButton.setOnClickListener(this);
		}

		SimpleLog.debugLog("GoogleDocsAccountEditFragment", "initFragment Out End");
	}

	private void isExistingAccount() {
		SimpleLog.debugLog("GoogleDocsAccountEditFragment", "setDefaultValue In");
		if (accountInfo != null) {
			if (this.displayNameEdit != null) {
				this.displayNameEdit.setText(accountInfo.getDisplayName());
			}
			if (this.accountNameText != null) {
				TextView text = (TextView) this.rootView.findViewById(R.id.googledocs_accont_name_text);
				text.setText(R.string.account_name);
				this.accountNameText.setText(accountInfo.getAccountName());
				// accountId is only updated here when the account-name view exists in the layout.
				this.accountId = accountInfo.getAccountName();
			}
		}
		SimpleLog.debugLog("GoogleDocsAccountEditFragment", "setDefaultValue Out End");
	}

	@Override
	public void onClick(View v) {
	    SimpleLog.debugLog("GoogleDocsAccountEditFragment", "onClick In");
		// Confirm and link share one handler, so in this fragment both go through the base class's
		// onButtonClick.
		if (v == this.confirmButton || v == this.linkButton) {
			this.onButtonClick();
		} else if (v == this.cancelButton) {
			this.finish();
		}
		SimpleLog.debugLog("GoogleDocsAccountEditFragment", "onClick Out End");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SimpleLog.debugLog("GoogleDocsAccountEditFragment", "onActivityResult In");
		// Any request code is accepted. Fields change only on RESULT_OK with a non-null Intent,
		// and any missing extra sets its field to null.
		if (resultCode == Activity.RESULT_OK && data != null) {
			this.accessToken = data.getStringExtra("access_token");
			this.refreshToken = data.getStringExtra("refresh_token");
			this.accountId = data.getStringExtra("account_id");
		}
		// The base class is called after the fields are updated, so anything it triggers that
		// reads getAccountInfo sees the new tokens.
		super.onActivityResult(requestCode, resultCode, data);
		SimpleLog.debugLog("GoogleDocsAccountEditFragment", "onActivityResult Out End");
	}
}
