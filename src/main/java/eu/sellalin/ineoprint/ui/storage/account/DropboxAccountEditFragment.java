/*
 * Lets the user link a Dropbox account and give it a display name, either as a new entry or for
 * one already stored. onCreateView inflates the layout and restores mode and account data from
 * saved state through setInitInfo. It then calls onAuthResult to bind views, fill defaults and
 * register click handlers, so editMode must be set before that call. The link button starts
 * DropboxAuthActivity, and its result fills the key, secret, name and uid fields. getAccountInfo
 * merges those fields, the stored accountInfo and the typed display name into one
 * DropboxAccountInfo, which onSaveInstanceState and checkDuplicate use.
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

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.dropbox.DropboxAccountInfo;

import java.util.List;

/**
 * Description	Fragment for registering and editing a Dropbox account
 */

public class DropboxAccountEditFragment extends AccountEditFragment implements
		View.OnClickListener {

	private View newLinkMessageView = null;
	private EditText displayNameEdit = null;
	private TextView accountNameView = null;
	private Button submitButton = null;
	private Button cancelButton = null;
	private Button linkButton = null;
	/**
	 * Credentials and identity taken from the authentication result; getAccountInfo replaces them
	 * with the stored accountInfo values whenever one is set.
	 */
	private String appKey = null;
	private String secretKey = null;
	private String accountName = null;
	private String accountUid = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SimpleLog.debugLog("DropboxAccountEditFragment", "onCreateView In");
		rootView = inflater.inflate(
				R.layout.account_management_dropbox, container, false);
		// The keys read here must match those written in onSaveInstanceState; without saved state
		// setInitInfo is not called here.
		if (savedInstanceState != null) {
			int id = savedInstanceState.getInt("db_Id");
			String acName = savedInstanceState
					.getString("account_name");
			String disName = savedInstanceState
					.getString("display_name");
			String appKey = savedInstanceState
					.getString("auth_app_key");
			String secretKey = savedInstanceState
					.getString("auth_secret_key");
			String uid = savedInstanceState
					.getString("account_uid");
			EditMode mode = (EditMode) savedInstanceState
					.getSerializable("mode");

			/* Check actionMode */
			if (mode == EditMode.CREATE_ACCOUNT) {
				setInitInfo(
						mode,
						new DropboxAccountInfo(id, acName, disName, appKey,
								secretKey, uid));
			} else if (mode == EditMode.EDIT_ACCOUNT) {
				setInitInfo(
						mode,
						new DropboxAccountInfo(id, acName, disName, appKey,
								secretKey, uid));
			} else if (mode == EditMode.NEW_ACCOUNT) {
				setInitInfo(mode, null);
			}
		}
		// Runs after setInitInfo because it chooses labels and defaults from editMode.
		onAuthResult();
		SimpleLog.debugLog("DropboxAccountEditFragment",
				"onCreateView Out End");
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Built through getAccountInfo so the display name currently typed is saved with the
		// credentials; the casts hold because that method returns a DropboxAccountInfo here.
		AccountDataInfo tmpInfo = getAccountInfo();
		outState.putInt("db_Id", tmpInfo.getId());
		outState.putString("account_name", tmpInfo.getAccountName());
		outState.putString("display_name", tmpInfo.getDisplayName());
		outState.putString("auth_app_key",
				((DropboxAccountInfo) tmpInfo).getAppKey());
		outState.putString("auth_secret_key",
				((DropboxAccountInfo) tmpInfo).getSecretKey());
		outState.putString("account_uid",
				((DropboxAccountInfo) tmpInfo).getUid());
		outState.putSerializable("mode", editMode);
	}

	@Override
	protected AccountDataInfo getAccountInfo() {
		SimpleLog.debugLog("DropboxAccountEditFragment",
				"getAccountInfo In");
		String displayName = getTextFromEditText(displayNameEdit);
		// -1 marks an account with no stored id yet; for example, editing stored account 5 yields
		// id 5, while linking a new one yields -1.
		int id = -1;
		// A stored account takes precedence over the fields filled by onActivityResult, and its
		// values are also written back into those fields.
		if (accountInfo != null) {
			id = accountInfo.getId();
			accountName = accountInfo.getAccountName();
			appKey = ((DropboxAccountInfo) accountInfo).getAppKey();
			secretKey = ((DropboxAccountInfo) accountInfo).getSecretKey();
			accountUid = ((DropboxAccountInfo) accountInfo).getUid();
		}
		DropboxAccountInfo tmpInfo = new DropboxAccountInfo(id,
				accountName, displayName, appKey, secretKey, accountUid);
		SimpleLog.debugLog("DropboxAccountEditFragment",
				"getAccountInfo Out End");
		return tmpInfo;
	}

	@Override
	protected void startAuth() {
		SimpleLog.debugLog("DropboxAccountEditFragment", "startAuth In");
		Intent intent = new Intent();
		intent.setClass(context, DropboxAuthActivity.class);
		startActivityForResult(intent, 101);
		SimpleLog.debugLog("DropboxAccountEditFragment",
				"startAuth Out End");
	}
	/**
	 * Scans the other Dropbox accounts and returns the first conflict it finds. Example: an
	 * existing entry with id 3, name a and uid 7 against a candidate with id -1, name a and uid 7
	 * gives DUPLICATE_USERNAME. The same name with uid 8 passes that test and goes on to the
	 * display-name test. An empty display name never counts as a duplicate.
	 */
	@Override
	public MessageType checkDuplicate(AccountDataInfo tmpInfo) {
		SimpleLog.debugLog("DropboxAccountEditFragment",
				"isAlreadyAccountInfo In");
		MessageType msgType = MessageType.NONE;
		List<AccountDataInfo> accountDataInfo = AccountManager.getInstance()
				.getInfoList();
		if (accountDataInfo != null) {
			SimpleLog.debugLog("DropboxAccountEditFragment",
					"isAlreadyAccountInfo accountDataInfo != null");
			for (AccountDataInfo info : accountDataInfo) {
				int tmpId = tmpInfo.getId();
				int id = info.getId();
				int storageType = tmpInfo.getStorageType();
				// Skips the entry being edited (same id) and accounts of other storage types.
				if (tmpId != id && storageType == info.getStorageType()) {
					if (info.getAccountName().equals(
							tmpInfo.getAccountName())) {
						SimpleLog.debugLog("DropboxAccountEditFragment",
								"isAlreadyAccountInfo AccountName NG");
						String tmpAccountUid = ((DropboxAccountInfo) tmpInfo)
								.getUid();
						String accountUid = ((DropboxAccountInfo) info)
								.getUid();
						// The name alone is not enough: both the account name and the uid must
						// match for a username conflict.
						if (accountUid.equals(tmpAccountUid)) {
							SimpleLog.debugLog("DropboxAccountEditFragment",
									"isAlreadyAccountInfo AccountUid NG");
							msgType = MessageType.DUPLICATE_USERNAME;
							break;
						}
					}
					if (info.getDisplayName().equals(
							tmpInfo.getDisplayName())
							&& !tmpInfo.getDisplayName().equals("")) {
						SimpleLog.debugLog("DropboxAccountEditFragment",
								"isAlreadyAccountInfo DisplayName NG");
						msgType = MessageType.DUPLICATE_DISPLAYNAME;
						break;
					}
				}
			}
		}
		// On any conflict the linked account name is dropped, back to empty for a new account or
		// to the stored name when editing, so the rejected name does not carry into later calls.
		if(!msgType.equals(MessageType.NONE) ){
			accountName = "";
			if (accountInfo != null) {
				accountName = accountInfo.getAccountName();
			}
		}
		SimpleLog.debugLog("DropboxAccountEditFragment",
				"isAlreadyAccountInfo Out End");
		return msgType;
	}

	/**
	 * Despite its name, this is the view setup step called from onCreateView: it looks up views,
	 * labels the screen for the current mode, fills defaults and registers this fragment as click
	 * listener.
	 */
	@Override
	protected void onAuthResult() {
		SimpleLog.debugLog("DropboxAccountEditFragment", "initFragment In");
		/* Get the new link message view from the layout */
		newLinkMessageView = rootView.findViewById(R.id.newLinkMessage);
		/* Check actionMode ,if not new then hide newLinkMessage */
		if (newLinkMessageView != null
				&& editMode != EditMode.NEW_ACCOUNT) {
			newLinkMessageView.setVisibility(TextView.GONE);
		}

		linkButton = (Button) rootView.findViewById(R.id.linkbutton);
		TextView textViewMessage = (TextView) rootView
				.findViewById(R.id.textViewInputMessage);

		/* Get DISPLAY NAME view from xml layout */
		displayNameEdit = (EditText) rootView
				.findViewById(R.id.dropbox_display_name_edit);
		displayNameEdit.setOnKeyListener(new DropboxAccountKeyListener(this));

		/* Get ACCOUNT NAME TextView from xml layout */
		accountNameView = (TextView) rootView
				.findViewById(R.id.dropbox_accont_name);

		/* Get SUBMIT button from xml layout */
		submitButton = (Button) rootView.findViewById(R.id.buttonDropBox);
		/* Get CANCEL button from xml layout */
		cancelButton = (Button) rootView
				.findViewById(R.id.buttonCancelDropBox);

		// NEW_ACCOUNT matches neither branch, so it keeps the layout's default message and button
		// text and fills no values.
		if (editMode == EditMode.CREATE_ACCOUNT) {
			textViewMessage
					.setText(R.string.saas_account_dropbox_new);
			/* Set SUBMIT button text for registering */
			submitButton.setText(R.string.account_regist);
			setDefaultValue();
		} else if (editMode == EditMode.EDIT_ACCOUNT) {
			textViewMessage.setText(R.string.saas_account_dropbox);
			/* Set SUBMIT button text for updating */
			submitButton.setText(R.string.account_update);
			setDefaultValue();
		}

		/* Set Onclick Listener for Submit Button */
		if (submitButton != null) {
			submitButton.setOnClickListener(this);
		}

		/* Set Onclick Listener for Cancel Button */
		if (cancelButton != null) {
			cancelButton.setOnClickListener(this);
		}

		if (linkButton != null) {
			linkButton.setOnClickListener(this);
		}
		SimpleLog.debugLog("DropboxAccountEditFragment", "initFragment Out End");
	}

	/**
	 * Description This function set default values of account information to
	 * respective fields
	 */
	private void setDefaultValue() {
		SimpleLog.debugLog("DropboxAccountEditFragment",
				"setDefaultValue In");
		// Does nothing without stored account info; also keeps the accountName field in step with
		// the name shown.
		if (accountInfo != null) {
			if (displayNameEdit != null) {
				displayNameEdit.setText(accountInfo.getDisplayName());
			}

			if (accountNameView != null) {
				TextView dropboxAccountName = (TextView) rootView.findViewById(R.id.dropbox_accont_name_text);
				dropboxAccountName.setText(R.string.account_name);
				accountNameView.setText(accountInfo.getAccountName());
				accountName = accountInfo.getAccountName();
			}
		}
		SimpleLog.debugLog("DropboxAccountEditFragment",
				"setDefaultValue Out End");
	}

	@Override
	public void onClick(View v) {
		SimpleLog.debugLog("DropboxAccountEditFragment", "onClick In");
		/* Check for button click */
		if (v == submitButton || v == linkButton) {
			onButtonClick();
		} else if (v == cancelButton) {
			finish();
		}
		SimpleLog.debugLog("DropboxAccountEditFragment", "onClick Out End");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SimpleLog.debugLog("DropboxAccountEditFragment", "onActivityResult In");
		// A cancelled result, or one without data, leaves the previous fields unchanged.
		if (resultCode == Activity.RESULT_OK && data != null) {
			appKey = data.getStringExtra("app_key");
			secretKey = data.getStringExtra("secret_key");
			accountName = data.getStringExtra("account_name");
			accountUid = data.getStringExtra("account_uid");
		}
		// The fields are assigned before delegating, so any getAccountInfo call made during the
		// superclass handling sees the new values.
		super.onActivityResult(requestCode, resultCode, data);
		SimpleLog.debugLog("DropboxAccountEditFragment",
				"onActivityResult Out End");
	}
}
