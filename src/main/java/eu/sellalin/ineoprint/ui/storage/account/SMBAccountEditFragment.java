/*
 * Provides the create and edit screen for an SMB storage account, hosted by the account management
 * activity. onCreateView inflates the layout and, after recreation, restores the mode, account id,
 * display name and password. It then calls onAuthResult, which binds the widgets and fills them
 * either from the account being edited (first start in edit mode) or from connection defaults kept
 * in the activity's private preferences, which onStop writes back. getAccountInfo turns the form
 * into an SmbAccountInfo used by startAuth, checkDuplicate and the folder picker. The register and
 * folder-tree buttons both require a host IP, and their child screens report back through
 * onActivityResult under request codes 104 and 105.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity;
import eu.sellalin.ineoprint.ui.storage.smb.SmbAccountInfo;
import eu.sellalin.ineoprint.ui.storage.smb.SmbCifsClient;

import java.util.Iterator;
import java.util.List;

/**
 * SMB account creation/editting Fragment class.
 *
 */
public class SMBAccountEditFragment extends AccountEditFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Widget references are assigned in onAuthResult and are null until then, which is why most
	 * methods check each one before using it.
	 */
	private EditText accountNameField = null;
	private EditText userNameField = null;
	private EditText pcNameField = null;
	private EditText hostIpField = null;
	private EditText rootFolderField = null;
	private EditText domainNameField = null;
	private EditText passwordField = null;
	private CheckBox domainUseCheckBox = null;
	private Button smbButton = null;
	private Button cancelButton = null;
	private Button folderTreeButton = null;

	/**
	 * Display name and password are not kept in the preferences: they come from the saved instance
	 * state or from the edited account, and saveAccount writes them back into their fields.
	 */
	private String displayName = null;
	private String password = null;

	/**
	 * True only when the view is created without saved state; onAuthResult then loads the edited
	 * account's values, while a recreated screen is refilled from the bundle and preferences
	 * instead.
	 */
	private boolean freshStart = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SimpleLog.debugLog("KMAppSMBAccountActivity", "onCreateView In");
		rootView = inflater.inflate(R.layout.account_management_smb, container, false);

		// After recreation the edit mode is rebuilt from the bundle; in edit mode only the saved
		// account id is reused, wrapped in an account info built by createAccountInfo.
		if (savedInstanceState != null) {
			displayName = savedInstanceState.getString("display_name");
			password = savedInstanceState.getString("password");				// TODO: Do we really need the password stored to savedInstanceState?

			EditMode mode = (EditMode) savedInstanceState.getSerializable("mode");
			if (mode == EditMode.CREATE_ACCOUNT) {
				setInitInfo(mode, null);
			}

			else if (mode == EditMode.EDIT_ACCOUNT) {
				int accountId = savedInstanceState.getInt("account_id");
				AccountDataInfo target = createAccountInfo(accountId);
				setInitInfo(mode, target);
			}
		}

		freshStart = (savedInstanceState == null);

		// onAuthResult must run after freshStart is set, because it reads that flag to choose how
		// to fill the fields.
		onAuthResult();

		SimpleLog.debugLog("KMAppSMBAccountActivity", "onCreateView Out End");
		return rootView;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Remembers the connection fields and domain flag, but not the account name or password,
		// so the next screen hosted by this activity starts with them.
		storeDefaultValue();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("display_name", getTextFromEditText(accountNameField));
		outState.putString("password", getTextFromEditText(passwordField));
		// accountInfo is null in create mode, so no account_id is written there and onCreateView
		// reads it only in edit mode.
		if (accountInfo != null) {		// If AccountInfo is created
			outState.putInt("account_id", accountInfo.getId());
		}
		outState.putSerializable("mode", editMode);
	}


	@Override
	protected AccountDataInfo getAccountInfo() {
		SimpleLog.debugLog("KMAppSMBAccountActivity", "getAccountInfo In");
		// Read values from TextViews
		String accountDisplayName = getTextFromEditText(accountNameField);
		// An empty name falls back to a generated one, e.g. the header plus 3 when the header plus
		// 1 and the header plus 2 are already taken.
		if (accountDisplayName == null || accountDisplayName.equals("")) {
			accountDisplayName = getDefaultDisplayName();
		}

		String userName = getTextFromEditText(userNameField);

		String pcName = getTextFromEditText(pcNameField);

		String hostIp = getTextFromEditText(hostIpField);

		String rootFolder = getTextFromEditText(rootFolderField);

		boolean isDomainUse = domainUseCheckBox.isChecked();
		// With the domain box unchecked the domain name is stored empty, whatever text the field
		// still shows.
		String domainName = "";
		if (isDomainUse) {
			domainName = getTextFromEditText(domainNameField);
		}

		String pass = getTextFromEditText(passwordField);

		// -1 marks an account that has no id yet; from the next line on, the local accountInfo
		// shadows the field.
		int accountId = accountInfo != null ? accountInfo.getId() : -1;

		SmbAccountInfo accountInfo = new SmbAccountInfo(accountId, userName, accountDisplayName, pcName, hostIp, rootFolder, isDomainUse, domainName, pass);
		SimpleLog.debugLog("KMAppSMBAccountActivity", "getAccountInfo Out End");
		return accountInfo;
	}



	@Override
	protected void startAuth() {
		SimpleLog.debugLog("KMAppSMBAccountActivity", "startAuth In");
		// Only the root path derived from the form is passed to SMBAuthActivity, and its answer
		// arrives in onActivityResult under request code 104.
		String authParam = ((SmbAccountInfo) getAccountInfo()).getRootPath();

		Intent mgrIntent = new Intent();
		mgrIntent.setClass(context, SMBAuthActivity.class);
		mgrIntent.putExtra("extra_account_authparam", authParam);
		startActivityForResult(mgrIntent, 104);			//Show "is it possible to connect" verification screen

		SimpleLog.debugLog("KMAppSMBAccountActivity", "startAuth Out End");
	}


	@Override
	public MessageType checkDuplicate(AccountDataInfo target) {
		SimpleLog.debugLog("KMAppSMBAccountActivity", "isAlreadyAccountInfo In");
		MessageType msgID = MessageType.NONE;

		AccountManager manager = AccountManager.getInstance();
		List<AccountDataInfo> list = manager.getInfoList();
		if (list != null) {
			Iterator<AccountDataInfo> it = list.iterator();
			while (it.hasNext()) {
				AccountDataInfo info = it.next();
				// The entry with the target's own id is skipped so an edited account does not
				// clash with its stored copy. Only storage type 4 entries are compared, and target
				// is cast to SmbAccountInfo, so it must be one.
				if (target.getId() != info.getId()) {
					// Storage type 4 is an SMB account
					if (info.getStorageType() == 4) {
						SmbAccountInfo smbInfo = (SmbAccountInfo) info;
						SmbAccountInfo targetInfo = (SmbAccountInfo) target;

						// A matching display name wins over a connection match, and the loop stops
						// at the first clash. Example: a stored account with the same account
						// name, host IP, root folder, domain name and domain flag but a different
						// display name yields DUPLICATE_USERNAME. PC name and password are not
						// compared.
						if(smbInfo.getDisplayName().equals(targetInfo.getDisplayName())) {
							msgID = MessageType.DUPLICATE_DISPLAYNAME;
							break;
						}
						else if (smbInfo.getAccountName().equals(targetInfo.getAccountName()) &&
								 smbInfo.getHostIp().equals(targetInfo.getHostIp()) &&
								 smbInfo.getRootFolder().equals(targetInfo.getRootFolder()) &&
								 smbInfo.getDomainName().equals(targetInfo.getDomainName()) &&
								 smbInfo.isDomainUse() == targetInfo.isDomainUse()) {
							msgID = MessageType.DUPLICATE_USERNAME;
							break;
						}
					}
				}
			}
		}
		SimpleLog.debugLog("KMAppSMBAccountActivity", "isAlreadyAccountInfo Out End");
		return msgID;
	}


	@Override
	protected void onAuthResult() {
		SimpleLog.debugLog("KMAppSMBAccountActivity", "initFragment In");

		// Declare the target objects
		TextView inputMessage = (TextView)rootView.findViewById(R.id.textViewInputMessage);
		accountNameField = (EditText)rootView.findViewById(R.id.accont_setting_name_edit);
		pcNameField = (EditText)rootView.findViewById(R.id.pc_name_edit);
		hostIpField = (EditText)rootView.findViewById(R.id.host_ip_edit);
		rootFolderField = (EditText)rootView.findViewById(R.id.root_folder_edit);
		domainNameField = (EditText)rootView.findViewById(R.id.domain_name_edit);
		userNameField = (EditText)rootView.findViewById(R.id.user_name_edit);
		passwordField = (EditText)rootView.findViewById(R.id.password_edit);
		domainUseCheckBox = (CheckBox)rootView.findViewById(R.id.domain_use_checkbox);
		smbButton = (Button)rootView.findViewById(R.id.buttonSMB);
		cancelButton = (Button)rootView.findViewById(R.id.buttonCancelSMB);
		folderTreeButton = (Button)rootView.findViewById(R.id.goto_folder_tree_button);

		// Set the message to show in the editor title and buttons
		if (editMode == EditMode.CREATE_ACCOUNT) {
			inputMessage.setText(R.string.saas_account_smb_new);
			smbButton.setText(R.string.settings_email_register);
			saveAccount();
		}
		else if (editMode == EditMode.EDIT_ACCOUNT) {
			inputMessage.setText(R.string.saas_account_smb);
			smbButton.setText(R.string.account_update);
			saveAccount();
		}


		// Set the variable values to text inputs in the UI
		if (freshStart && editMode == EditMode.EDIT_ACCOUNT) {
			isExistingAccount();
		} else {
			saveAccount();
		}

		// Set click listeners to the various buttons
		if(smbButton != null) {
			smbButton.setOnClickListener(this);
		}

		if(cancelButton != null) {
			cancelButton.setOnClickListener(this);
		}

		if(folderTreeButton != null) {
			folderTreeButton.setOnClickListener(this);
		}
		if(domainUseCheckBox != null) {
			domainUseCheckBox.setOnCheckedChangeListener(this);
		}

		SimpleLog.debugLog("KMAppSMBAccountActivity", "initActivity Out End");
		return;
	}


	/**
	 * Copies every value of the edited account into the form and matches the domain field's
	 * enabled state to its domain flag. accountInfo must be an SmbAccountInfo, and
	 * domainUseCheckBox is used without a null check.
	 */
	private void isExistingAccount() {
		SimpleLog.debugLog("KMAppSMBAccountActivity", "initDefaultValue In");
		SmbAccountInfo smbInfo = (SmbAccountInfo) accountInfo;

		if(accountNameField != null) {
			displayName = smbInfo.getDisplayName();
			accountNameField.setText(displayName);
		}
		if(pcNameField != null) {
			String data = smbInfo.getHostName();
			pcNameField.setText(data);
		}
		if(hostIpField != null) {
			String data = smbInfo.getHostIp();
			hostIpField.setText (data);
		}
		if(rootFolderField != null) {
			String data = smbInfo.getRootFolder();
			rootFolderField.setText(data);
		}
		if(domainNameField != null) {
			String data = smbInfo.getDomainName();
			domainNameField.setText(data);
		}
		if(userNameField != null) {
			String data = smbInfo.getUserName();
			userNameField.setText(data);
		}
		if(passwordField != null) {
			password = smbInfo.getPassword();
			passwordField.setText(password);
		}

		boolean isDomainUse = smbInfo.isDomainUse();
		domainUseCheckBox.setChecked(isDomainUse);
		setDomainNameSettingEnabled(isDomainUse);

		SimpleLog.debugLog("KMAppSMBAccountActivity", "initDefaultValue Out End");
		return;
	}


	/**
	 * Fills the form from the held displayName and password and from the connection values
	 * storeDefaultValue last wrote; missing keys give empty text and an unchecked domain box.
	 */
	private void saveAccount() {
		SimpleLog.debugLog("KMAppSMBAccountActivity", "setDefaultValue In");
		// context must be an Activity; getPreferences is per activity, so these defaults are
		// shared only by screens hosted in the same activity class.
		SharedPreferences preferences = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
		String stringData = "";

		if(accountNameField != null) {
			accountNameField.setText(displayName);
		}
		if(pcNameField != null) {
			if (preferences != null) {
				stringData = preferences.getString("pc_name", "");
			} else {
				stringData = "";
			}
			pcNameField.setText(stringData);
		}
		if(hostIpField != null) {
			if (preferences != null) {
				stringData = preferences.getString("host_ip", "");
			} else {
				stringData = "";
			}
			hostIpField.setText (stringData);
		}
		if(rootFolderField != null) {
			if (preferences != null) {
				stringData = preferences.getString("root_folder", "");
			} else {
				stringData = "";
			}
			rootFolderField.setText(stringData);
		}
		if(domainNameField != null) {
			if (preferences != null) {
				stringData = preferences.getString("domain_name", "");
			} else {
				stringData = "";
			}
			domainNameField.setText(stringData);
		}
		if(userNameField != null) {
			if (preferences != null) {
				stringData = preferences.getString("user_name", "");
			} else {
				stringData = "";
			}
			userNameField.setText(stringData);
		}
		if(passwordField != null) {
			passwordField.setText(password);
		}
		if(domainUseCheckBox != null) {
			boolean isDomainUse;
			if (preferences != null) {
				isDomainUse = preferences.getBoolean("use_domain", false);
			} else {
				isDomainUse = false;
			}
			domainUseCheckBox.setChecked(isDomainUse);
			setDomainNameSettingEnabled(isDomainUse);
		}

		SimpleLog.debugLog("KMAppSMBAccountActivity", "setDefaultValue Out End");
		return;
	}


	/**
	 * Writes the connection fields and domain flag under the same keys saveAccount reads; commit
	 * writes them synchronously before onStop returns.
	 */
	private void storeDefaultValue() {
		SimpleLog.debugLog("KMAppSMBAccountActivity", "storeDefaultValue In");
		SharedPreferences preferences = ((Activity) context).getPreferences(Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				if(hostIpField != null) {
					editor.putString("host_ip",
									getTextFromEditText(hostIpField));
				}
				if(pcNameField != null) {
					editor.putString("pc_name",
									getTextFromEditText(pcNameField));
				}
				if(domainNameField != null) {
					editor.putString("domain_name",
									getTextFromEditText(domainNameField));
				}
				if(userNameField != null) {
					editor.putString("user_name",
									getTextFromEditText(userNameField));
				}
				if(rootFolderField != null) {
					editor.putString("root_folder",
									getTextFromEditText(rootFolderField));
				}
				if(domainUseCheckBox != null) {
					editor.putBoolean("use_domain",
									domainUseCheckBox.isChecked());
				}
				editor.commit();
			}
		}

		SimpleLog.debugLog("KMAppSMBAccountActivity", "storeDefaultValue Out End");
		return;
	}


	/**
	 * Builds an account info from the current field contents with the given id; unlike
	 * getAccountInfo, it takes the domain name even when the box is unchecked.
	 */
	private SmbAccountInfo createAccountInfo(int accountId) {
		SimpleLog.debugLog("KMAppSMBAccountActivity", "createAccountInfo In");
		String userName = getTextFromEditText(userNameField);
		String accountDisplayName = getTextFromEditText(accountNameField);
		String pcName = getTextFromEditText(pcNameField);
		String hostIp = getTextFromEditText(hostIpField);
		String rootFolder = getTextFromEditText(rootFolderField);
		String domainName = getTextFromEditText(domainNameField);
		boolean isDomainUse = false;
		String pass = getTextFromEditText(passwordField);

		if(domainUseCheckBox != null) {
			isDomainUse = domainUseCheckBox.isChecked();
		}

		SmbAccountInfo accountInfo = new SmbAccountInfo(accountId, userName, accountDisplayName, pcName, hostIp, rootFolder, isDomainUse, domainName, pass);

		SimpleLog.debugLog("KMAppSMBAccountActivity", "createAccountInfo Out End");
		return accountInfo;
	}


	/**
	 * Returns the header string followed by the lowest count from 1 that no account of any storage
	 * type uses as its display name. It returns null when the resources, the manager or its list
	 * are unavailable.
	 */
	private String getDefaultDisplayName() {
		SimpleLog.debugLog("KMAppSMBAccountActivity", "getDefaultDisplayName In");
		String defaultValue = null;

		Resources resources = context.getResources();
		String nameHeader = null;
		if (resources != null) {
			nameHeader = resources.getString(R.string.smb_account_default_name);
		}

		AccountManager manager = AccountManager.getInstance();
		List<AccountDataInfo> list =null;
		if (manager != null) {
			list = manager.getInfoList();
		}

		if (list != null && nameHeader != null) {
			// The loop always ends because the list is finite: at most the list size plus one
			// counts are tried.
			for (int count = 1; ; count++) {
				defaultValue = nameHeader + Integer.toString(count);

				boolean isExist = false;

				Iterator<AccountDataInfo> it = list.iterator();
				while (it.hasNext()) {
					AccountDataInfo info = it.next();
					if (defaultValue.equals(info.getDisplayName())) {
						isExist = true;
						break;
					}
				}
				if (!isExist) {
					break;
				}
			}
		}

		SimpleLog.debugLog("KMAppSMBAccountActivity", "getDefaultDisplayName Out End");
		return defaultValue;
	}



	/**
	 * Focusability and enabled state are both set so a disabled domain field can be neither
	 * focused nor typed into, and its label is greyed to match.
	 */
	private void setDomainNameSettingEnabled(boolean state) {
		SimpleLog.debugLog("KMAppSMBAccountActivity", "setDomainNameSettingEnabled In");
		if(domainNameField != null) {
			domainNameField.setFocusable(state);
			domainNameField.setFocusableInTouchMode(state);
			domainNameField.setEnabled(state);

			TextView text = (TextView)rootView.findViewById(R.id.domain_name_text);
			if (text != null) {
				text.setEnabled(state);
			}
		}
		SimpleLog.debugLog("KMAppSMBAccountActivity", "setDomainNameSettingEnabled Out End");
		return;
	}


	@Override
	public void onClick(View view) {
		SimpleLog.debugLog("KMAppSMBAccountActivity", "onClick In");
		// Registering and browsing both need a host IP; when it is empty an error dialog is shown
		// and nothing else happens.
		if (view == smbButton) {
			String hostIp = getTextFromEditText(hostIpField);
			if (hostIp == null || TextUtils.isEmpty(hostIp)) {
				String msg = getResources().getString(R.string.required_field_message);
				if (rootView != null) {
					ErrorDialogHelper errDlg = new ErrorDialogHelper();
					errDlg.showErrorDialog(rootView.getContext(), msg, null);
				}
			}
			else {
				onButtonClick();
			}
		}

		else if(view == cancelButton) {
			finish();
		}

		else if(view == folderTreeButton) {
			String hostIp = getTextFromEditText(hostIpField);
			if (hostIp == null || TextUtils.isEmpty(hostIp)) {
				String msg = getResources().getString(R.string.required_field_message);
				if (rootView != null) {
					ErrorDialogHelper errDlg = new ErrorDialogHelper();
					errDlg.showErrorDialog(rootView.getContext(), msg, null);
				}
			}
			else {
				// The folder picker receives the root path from the current form and the display
				// name under two keys; SMBSelectFolderActivity reads the second key back.
				String authParam = ((SmbAccountInfo) getAccountInfo()).getRootPath();
				Intent mgrIntent = new Intent();
				mgrIntent.setClassName(context, SMBSelectFolderActivity.class.getName());
				mgrIntent.putExtra("extraSmbAuthParam", authParam);
				mgrIntent.putExtra("extraSmbDisplayName", getTextFromEditText(accountNameField));
				mgrIntent.putExtra("FunctionType", MyDocumentActivity.FUNCTION_FOLDER_SELECT_ORDINAL);
				// context must be the AccountManageActivity host. Its home button type is mapped
				// to the matching MyDocumentActivity ordinal, and any other value becomes
				// HOME_NG_ORDINAL.
				int homeButtonType = ((AccountManageActivity)context).getHomeButtonType();
				if (homeButtonType == AccountManageActivity.homeButtonOk) {
					mgrIntent.putExtra("HomeButtonType", MyDocumentActivity.HOME_OK_ORDINAL);
				} else if (homeButtonType == AccountManageActivity.homeButtonOkAfterConfirming) {
					mgrIntent.putExtra("HomeButtonType", MyDocumentActivity.HOME_OK_AFTER_CONFIRMING_ORDINAL);
				} else  {
					mgrIntent.putExtra("HomeButtonType", MyDocumentActivity.HOME_NG_ORDINAL);
				}

				String accountDisplay = getTextFromEditText(accountNameField);
				if (accountDisplay != null) {
					mgrIntent.putExtra("smb_account_display_name",
									accountDisplay);
				}
				startActivityForResult(mgrIntent, 105);
			}
		}

		SimpleLog.debugLog("KMAppSMBAccountActivity", "onClick Out End");
		return;
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SimpleLog.debugLog("KMAppSMBAccountActivity", "onCheckedChanged In");
		if(buttonView == domainUseCheckBox) {
			setDomainNameSettingEnabled(isChecked);
		}
		SimpleLog.debugLog("KMAppSMBAccountActivity", "onCheckedChanged Out End");
		return;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SimpleLog.debugLog("KMAppSMBAccountActivity", "onActivityResult In");
		Resources res = getResources();

		// Request 104 is the connection check from startAuth: only RESULT_OK with data is passed
		// on to the base class, and anything else shows the registration failure dialog.
		if (requestCode == 104) {
			if (resultCode == -1 && data != null) {		// Result OK
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {		// Result not OK or no data
				String msg = res.getString(R.string.account_registration_failuer);

				ErrorDialogHelper errDlg = new ErrorDialogHelper();
				errDlg.showErrorDialog(getActivity(), msg, null);
			}
		}
		else if (requestCode == 105) {	// Result DIR Select
			if (resultCode == -1) {		// Result OK
				String path = data.getStringExtra("extraSmbPath");
				if(rootFolderField != null) {
					rootFolderField.setText(path);
					}
			}
			else if (resultCode == 1) {		// Result NOK
				String msg = res.getString(R.string.connection_failuer);
				if (rootView != null) {
					ErrorDialogHelper errDlg = new ErrorDialogHelper();
					errDlg.showErrorDialog(rootView.getContext(), msg, null);
				}
			}
		}
		// The SMB client service is disconnected after every result, whichever request it belongs
		// to.
		SmbCifsClient.disconnectService();
		SimpleLog.debugLog("KMAppSMBAccountActivity", "onActivityResult Out End");
		return;
	}
}
