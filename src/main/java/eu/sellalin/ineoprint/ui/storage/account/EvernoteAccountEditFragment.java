/*
 * Lets the user link an Evernote account and give it a display name, either as a new entry or for
 * one already stored. onCreateView restores mode and account data from saved state, then
 * onAuthResult binds views and fills defaults according to editMode. The link button opens
 * EvernoteAuthActivity, whose result supplies the OAuth token, note store URL, web API prefix,
 * user id and account name. getAccountInfo combines these with the typed display name into an
 * EvernoteAccountInfo, which is used for saving state and for duplicate checks that match accounts
 * by numeric user id rather than by name.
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
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.evernote.EvernoteAccountInfo;

import java.util.List;

/**
 * Description Fragment for registering and editing an Evernote account
 */

public class EvernoteAccountEditFragment extends AccountEditFragment implements
		View.OnClickListener {

	private View newLinkMessageView = null;
	private EditText displayNameEdit = null;
	private TextView accountNameView = null;
	private Button submitButton = null;
	private Button cancelButton = null;
	private Button linkButton = null;
	private String authToken = null;
	private String noteStoreUrl = null;
	private String webApiUrlPrefix = null;
	/**
	 * Stays 0 until an authentication result or a stored account supplies a value, and is reset to
	 * 0 after a duplicate is found.
	 */
	private int userId;
	private String accountName = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SimpleLog.debugLog("EvernoteAccountEditFragment", "onCreateView In");
		rootView = inflater.inflate(R.layout.account_management_evernote,
				container, false);
		// The keys mirror onSaveInstanceState, and user_id reads back as 0 if absent; without
		// saved state setInitInfo is not called here.
		if (savedInstanceState != null) {
			int id = savedInstanceState.getInt("db_Id");
			String acName = savedInstanceState
					.getString("account_name");
			String disName = savedInstanceState
					.getString("display_name");
			String authToken = savedInstanceState
					.getString("auth_token");
			String noteStoreUrl = savedInstanceState
					.getString("note_store_url");
			String webApiUrlPrefix = savedInstanceState
					.getString("webapi_url_prefix");
			int userId = savedInstanceState
					.getInt("user_id");
			EditMode mode = (EditMode) savedInstanceState
					.getSerializable("mode");
			/* Check actionMode */
			if (mode == EditMode.CREATE_ACCOUNT) {
				setInitInfo(
						mode,
						new EvernoteAccountInfo(id, acName, disName,
								authToken, noteStoreUrl, webApiUrlPrefix,
								userId));
			} else if (mode == EditMode.EDIT_ACCOUNT) {
				setInitInfo(
						mode,
						new EvernoteAccountInfo(id, acName, disName,
								authToken, noteStoreUrl, webApiUrlPrefix,
								userId));
			} else if (mode == EditMode.NEW_ACCOUNT) {
				setInitInfo(mode, null);
			}
		}
		// Must follow setInitInfo, since view setup branches on editMode.
		onAuthResult();
		SimpleLog.debugLog("EvernoteAccountEditFragment", "onCreateView Out End");
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Goes through getAccountInfo so the display name being typed survives recreation; the
		// casts hold because it returns an EvernoteAccountInfo.
		AccountDataInfo tmpInfo = getAccountInfo();
		outState.putInt("db_Id", tmpInfo.getId());
		outState.putString("account_name", tmpInfo.getAccountName());
		outState.putString("display_name", tmpInfo.getDisplayName());
		outState.putString("auth_token",
				((EvernoteAccountInfo) tmpInfo).getOAuthToken());
		outState.putString("note_store_url",
				((EvernoteAccountInfo) tmpInfo).getNoteStoreUrl());
		outState.putString("webapi_url_prefix",
				((EvernoteAccountInfo) tmpInfo).getWebApiUrlPrefix());
		outState.putInt("user_id",
				((EvernoteAccountInfo) tmpInfo).getAccountUserId());
		outState.putSerializable("mode", editMode);
	}

	@Override
	protected AccountDataInfo getAccountInfo() {
		SimpleLog.debugLog("EvernoteAccountEditFragment", "getAccountInfo In");
		String displayName = getTextFromEditText(displayNameEdit);
		// -1 means not yet stored; a stored account overrides the token, URLs, user id and name
		// from the last authentication and writes them back into the fields.
		int id = -1;
		if (accountInfo != null) {
			id = accountInfo.getId();
			accountName = accountInfo.getAccountName();
			authToken = ((EvernoteAccountInfo) accountInfo).getOAuthToken();
			noteStoreUrl = ((EvernoteAccountInfo) accountInfo).getNoteStoreUrl();
			webApiUrlPrefix = ((EvernoteAccountInfo) accountInfo)
					.getWebApiUrlPrefix();
			userId = ((EvernoteAccountInfo) accountInfo).getAccountUserId();
		}
		EvernoteAccountInfo tmpInfo = new EvernoteAccountInfo(id,
				accountName, displayName, authToken, noteStoreUrl,
				webApiUrlPrefix, userId);
		SimpleLog.debugLog("EvernoteAccountEditFragment",
				"getAccountInfo Out End");
		return tmpInfo;
	}

	@Override
	protected void startAuth() {
		SimpleLog.debugLog("EvernoteAccountEditFragment", "startAuth In");
		Intent intent = new Intent();
		intent.setClass(context, EvernoteAuthActivity.class);
		startActivityForResult(intent, 102);
		SimpleLog.debugLog("EvernoteAccountEditFragment",
				"startAuth Out End");
	}

	/**
	 * Returns the first conflict with another Evernote account. Example: a stored entry with id 2
	 * and user id 42 against a candidate with id -1 and user id 42 gives DUPLICATE_USERNAME,
	 * whatever the account names are. Otherwise, equal non-empty display names give
	 * DUPLICATE_DISPLAYNAME. For each entry the user-id test runs first.
	 */
	@Override
	public MessageType checkDuplicate(AccountDataInfo tmpInfo) {
		SimpleLog.debugLog("EvernoteAccountEditFragment",
				"isAlreadyAccountInfo In");
		MessageType msgType = MessageType.NONE;
		List<AccountDataInfo> accountDataInfo = AccountManager.getInstance()
				.getInfoList();
		if (accountDataInfo != null) {
			SimpleLog.debugLog("EvernoteAccountEditFragment",
					"isAlreadyAccountInfo accountDataInfo != null");
			for (AccountDataInfo info : accountDataInfo) {
				int tmpId = tmpInfo.getId();
				int id = info.getId();
				int storageType = tmpInfo.getStorageType();
				// The same id means the entry being edited, so it is never compared with itself.
				if (tmpId != id && storageType == info.getStorageType()) {
					int tmpAccountUserId = ((EvernoteAccountInfo) tmpInfo)
							.getAccountUserId();
					int accountUserId = ((EvernoteAccountInfo) info)
							.getAccountUserId();
					// This is a plain int comparison, so two entries whose user id is 0 also
					// match.
					if (accountUserId == tmpAccountUserId) {
						SimpleLog.debugLog("EvernoteAccountEditFragment",
								"isAlreadyAccountInfo AccountName NG");
						msgType = MessageType.DUPLICATE_USERNAME;
						break;
					}
					if (info.getDisplayName().equals(
							tmpInfo.getDisplayName())
							&& !tmpInfo.getDisplayName().equals("")) {
						SimpleLog.debugLog("EvernoteAccountEditFragment",
								"isAlreadyAccountInfo DisplayName NG");
						msgType = MessageType.DUPLICATE_DISPLAYNAME;
						break;
					}
				}
			}
		}
		// On conflict the linked identity is cleared: the name goes back to empty for a new
		// account or to the stored name when editing, and the user id goes back to 0.
		if(!msgType.equals(MessageType.NONE) ){
			accountName = "";
			if (accountInfo != null) {
				accountName = accountInfo.getAccountName();
			}
			userId = 0;
		}
		SimpleLog.debugLog("EvernoteAccountEditFragment",
				"isAlreadyAccountInfo Out End");
		return msgType;
	}

	/**
	 * Called from onCreateView as the view setup step: finds views, sets mode-specific texts,
	 * fills defaults and wires the click listener.
	 */
	@Override
	protected void onAuthResult() {
		SimpleLog.debugLog("EvernoteAccountEditFragment", "initFragment In");
		/* Get the new link message view from the layout */
		newLinkMessageView = rootView.findViewById(R.id.newLinkMessage);

		/* Check actionMode ,if not new then hide newLinkMessage */
		if (newLinkMessageView != null &&
				editMode != EditMode.NEW_ACCOUNT) {
			newLinkMessageView.setVisibility(TextView.GONE);
		}

		linkButton = (Button) rootView.findViewById(R.id.linkbutton);
		TextView textViewMessage = (TextView) rootView
				.findViewById(R.id.textViewInputMessage);

		/* Get DISPLAY NAME view from xml layout */
		displayNameEdit = (EditText) rootView
				.findViewById(R.id.evernote_display_name_edit);
		displayNameEdit.setOnKeyListener(new EvernoteAccountKeyListener(this));

		/* Get ACCOUNT NAME TextView from xml layout */
		accountNameView = (TextView) rootView
				.findViewById(R.id.evernote_accont_name);

		/* Get SUBMIT button from xml layout */
		submitButton = (Button) rootView.findViewById(R.id.buttonEvernote);
		/* Get CANCEL button from xml layout */
		cancelButton = (Button) rootView
				.findViewById(R.id.buttonCancelEvernote);

		// NEW_ACCOUNT matches neither branch and keeps the layout's default texts without filling
		// any values.
		if (editMode == EditMode.CREATE_ACCOUNT) {
			textViewMessage
					.setText(R.string.saas_account_evernote_new);
			/* Set SUBMIT button text for registering */
			submitButton.setText(R.string.account_regist);
			setDefaultValue();
		} else if (editMode == EditMode.EDIT_ACCOUNT) {
			textViewMessage.setText(R.string.saas_account_evernote);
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
		SimpleLog.debugLog("EvernoteAccountEditFragment", "initFragment Out End");
	}

	/**
	 * Description This function set default values of account information to
	 * respective fields
	 */
	private void setDefaultValue() {
		SimpleLog.debugLog("EvernoteAccountEditFragment", "setDefaultValue In");
		// Needs stored account info; also keeps the accountName field in step with the name
		// displayed.
		if (accountInfo != null) {
			if (displayNameEdit != null) {
				displayNameEdit.setText(accountInfo.getDisplayName());
			}

			if (accountNameView != null) {
				TextView evernoteAccountName = (TextView) rootView.findViewById(R.id.evernote_accont_name_text);
				evernoteAccountName.setText(R.string.account_name);
				accountNameView.setText(accountInfo.getAccountName());
				accountName = accountInfo.getAccountName();
			}
		}
		SimpleLog.debugLog("EvernoteAccountEditFragment",
				"setDefaultValue Out End");
	}

	@Override
	public void onClick(View v) {
		SimpleLog.debugLog("EvernoteAccountEditFragment", "onClick In");
		/* Check for button click */
		if (v == submitButton || v == linkButton) {
			onButtonClick();
		} else if (v == cancelButton) {
			finish();
		}
		SimpleLog.debugLog("EvernoteAccountEditFragment", "onClick Out End");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SimpleLog.debugLog("EvernoteAccountEditFragment", "onActivityResult In");
		// On success every credential is copied; a missing user id extra becomes 0.
		if (resultCode == Activity.RESULT_OK && data != null) {
			authToken = data.getStringExtra("extra_oauth_token");
			noteStoreUrl = data
					.getStringExtra("extra_note_store_url");
			webApiUrlPrefix = data
					.getStringExtra("extra_webapi_url_prefix");
			userId = data.getIntExtra("extra_user_id", 0);
			accountName = data.getStringExtra("extra_account_name");
		} else if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				int resultCodeEnvelop = bundle.getInt(
						"RESULT_STATUS", 0);
				if (resultCodeEnvelop == -1) {
					String message = getResources().getString(
							R.string.connection_failuer);
					ErrorDialogHelper errorHelper = new ErrorDialogHelper();
					errorHelper.showErrorDialog(getActivity(), message, null);
				}
			}
		}
		// The fields are set before delegating, so any getAccountInfo call made during the
		// superclass handling sees them.
		super.onActivityResult(requestCode, resultCode, data);
		SimpleLog.debugLog("EvernoteAccountEditFragment",
				"onActivityResult Out End");
	}

}
