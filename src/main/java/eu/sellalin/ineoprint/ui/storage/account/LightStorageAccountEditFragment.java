/*
 * Lets the user create, edit or newly link a LightStorage account through one layout. onCreateView
 * rebuilds the account from saved state and calls onAuthResult to wire the buttons, the name field
 * and mode-specific texts. startAuth opens LightStorageAuthActivity, and onActivityResult keeps
 * the tokens it returns in fields. getAccountInfo merges those fields, or the stored account's
 * values, with the typed display name. After a button tap the base class runs checkDuplicate, and
 * onSaveResult then keeps the default scan directory pointing at the renamed account.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.storage.ResourceUtil;
import eu.sellalin.ineoprint.ui.storage.lightstorage.LightStorageAccountInfo;
import eu.sellalin.ineoprint.ui.log.Logger;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

import java.util.List;

/**
 * Edit fragment for a LightStorage account.
 */
public class LightStorageAccountEditFragment extends AccountEditFragment implements View.OnClickListener {
	
	/** Class name token */
	private static final String CLASS_NAME = "LightStorageAccountEditFragment";
	
	/** View for new link message info */
	private View newLinkMessageView = null;
	/** Display name input */
	private EditText displayNameEdit = null;
	/** Positive Button */
	private Button positiveButton = null;
	/** Negative Button */
	private Button negativeButton = null;
	/** SaaS Link Button */
	private Button linkButton = null;	
	
	/** Auth process:received response data from service provider */
	private String approvalCode = null;
	/** Auth process:received response data from service provider */
	private String accessToken = null;
	/** Auth process:received response data from service provider */
	private String refreshToken = null;
	/** Auth process:received response data from service provider */
	private long availableTerm = 0;
	/** Auth process:received response data from service provider */
	private String redirectUri = null;
	
	/** SaaS account display name before edit */
	private String originalDisplayName = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView must be inflated before onAuthResult runs at the end of this method, because
		// every view lookup goes through it.
		rootView = inflater.inflate(R.layout.account_management_lightstorage, container, false);
		
		//restore account info from saved instance
		if (savedInstanceState != null) {
			// These keys must match the ones written in onSaveInstanceState, or the restored
			// values fall back to Bundle defaults.
			int dbId = savedInstanceState.getInt("db_id");
			String accountName = savedInstanceState.getString("account_name");
			String displayName = savedInstanceState.getString("display_name");
			String approvalCode = savedInstanceState.getString("approval_code");
			String accessToken = savedInstanceState.getString("access_token");
			String refreshToken = savedInstanceState.getString("refresh_token");
			long availableTerm = savedInstanceState.getLong("available_term");
			String redirectUri = savedInstanceState.getString("redirect_uri");
			
			// CREATE and EDIT rebuild the same account object, and NEW passes null. If no mode was
			// saved, no branch matches and setInitInfo is not called.
			EditMode editMode = (EditMode)savedInstanceState.getSerializable("mode");
			if (editMode == EditMode.CREATE_ACCOUNT) {
				LightStorageAccountInfo accountInfo = new LightStorageAccountInfo
					(
						dbId, 
						accountName, 
						displayName, 
						approvalCode, 
						accessToken, 
						refreshToken, 
						availableTerm, 
						redirectUri
					);
				setInitInfo(editMode, accountInfo);
			} else if (editMode == EditMode.EDIT_ACCOUNT) {
				LightStorageAccountInfo accountInfo = new LightStorageAccountInfo
					(
						dbId, 
						accountName, 
						displayName, 
						approvalCode, 
						accessToken, 
						refreshToken, 
						availableTerm, 
						redirectUri
					);
				setInitInfo(editMode, accountInfo);	//set account edit info
			} else if (editMode == EditMode.NEW_ACCOUNT) {
				setInitInfo(editMode, null);
			}
		}
		
		// Runs on every creation, including restores, so listeners and mode-dependent texts are
		// applied again to the freshly inflated views.
		onAuthResult();
		
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		//save current account info
		LightStorageAccountInfo info = (LightStorageAccountInfo)getAccountInfo();
		outState.putInt("db_id", info.getId());
		outState.putString("account_name", info.getAccountName());
		outState.putString("display_name", info.getDisplayName());
		outState.putString("approval_code", info.getApprovalCode());
		outState.putString("access_token", info.getAccessToken());
		outState.putString("refresh_token", info.getRefreshToken());
		outState.putLong("available_term", info.getAvailableTerm());
		outState.putString("redirect_uri", info.getRedirectUri());
		// The mode is stored as a Serializable and read back with a cast when the view is
		// recreated.
		outState.putSerializable("mode", editMode);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result that carries data replaces the token fields; otherwise they
		// keep their earlier values. A missing available-limit extra gives 0.
		if ((resultCode == Activity.RESULT_OK) && (data != null)) {
			//extract response data from LightStorageAuthActivity intent
			approvalCode = data.getStringExtra("extra_approval_code");
			accessToken = data.getStringExtra("extra_access_token");
			refreshToken = data.getStringExtra("extra_refresh_token");
			availableTerm = data.getLongExtra("extra_available_limit", 0);
			redirectUri = data.getStringExtra("extra_redirect_uri");
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		// Both the link and positive buttons continue through onButtonClick. The positive path
		// first fills an empty name and records the stored display name for onSaveResult.
		if ((v == positiveButton) || (v == linkButton)) {
			String displayName = getTextFromEditText(displayNameEdit);
			if (v == positiveButton) {
				//input verification
				if (TextUtils.isEmpty(displayName)) {	//set service name if empty
					String serviceName = ResourceUtil.getStringStorageNameFromAccountType(6);
					// Filling the field matters because getAccountInfo reads the name from it, so
					// the saved account never gets an empty name from this path.
					displayNameEdit.setText(serviceName);
				}
				//Save the original displayName to handle the application scan function 
				originalDisplayName = (accountInfo != null) ? accountInfo.getDisplayName() : null;
				//goto next step
				onButtonClick();
			} else {
				onButtonClick();
			}
		} else if (v == negativeButton) {
			// Cancel closes the screen without saving anything.
			finish();
		}
	}
	
	@Override
	protected AccountDataInfo getAccountInfo() {
		//get DisplayName
		String displayName = getTextFromEditText(displayNameEdit);
		//get other info
		int dbId = -1;
		// When an account is already set, its id and tokens are copied into the fields and used.
		// Without one, dbId stays -1 and the tokens are whatever onActivityResult stored.
		if (accountInfo != null) {
			LightStorageAccountInfo info = (LightStorageAccountInfo)accountInfo;
			dbId = info.getId();
			approvalCode = info.getApprovalCode();
			accessToken = info.getAccessToken();
			refreshToken = info.getRefreshToken();
			availableTerm = info.getAvailableTerm();
			redirectUri = info.getRedirectUri();
		}
		//create permanent data
		LightStorageAccountInfo accountInfo =
			new LightStorageAccountInfo
			(
				dbId, 
				displayName,
				displayName,
				approvalCode,
				accessToken,
				refreshToken,
				availableTerm,
				redirectUri
			);
		
		// The typed display name is used as both the account name and the display name.
		return accountInfo;
	}
	
	@Override
	protected void startAuth() {
		//start to get approval code
		Intent intent = new Intent();
		intent.setClass(context, LightStorageAuthActivity.class);
		// Request code 106 comes back through onActivityResult, which does not check the request
		// code.
		startActivityForResult(intent, 106);
	}
	
	@Override
	protected void onAuthResult() {
		//New Link Message Info
		newLinkMessageView = (View)rootView.findViewById(R.id.newLinkMessage);
		if (newLinkMessageView != null) {
			// The new-link message stays visible only in NEW_ACCOUNT mode.
			if (editMode != EditMode.NEW_ACCOUNT) {
				newLinkMessageView.setVisibility(View.GONE);
			}
		}
		
		//SaaS Link Button
		linkButton = (Button)rootView.findViewById(R.id.linkbutton);
		if (linkButton != null) {
			linkButton.setOnClickListener(this);
		}
		
		//positive button
		positiveButton = (Button)rootView.findViewById(R.id.buttonPositiveLightStorage);
		if (positiveButton != null) {
			positiveButton.setOnClickListener(this);
			
			//switch button text
			if (editMode == EditMode.CREATE_ACCOUNT) {
				// In NEW_ACCOUNT mode the button keeps the text set in the layout.
				positiveButton.setText(R.string.account_regist);
			} else if (editMode == EditMode.EDIT_ACCOUNT) {
				positiveButton.setText(R.string.account_update);
			}
		}
		//negative button
		negativeButton = (Button)rootView.findViewById(R.id.buttonNegativeLightStorage);
		if (negativeButton != null) {
			negativeButton.setOnClickListener(this);
		}
		
		//display name
		displayNameEdit = (EditText)rootView.findViewById(R.id.lightstorage_display_name_edit);
		if (displayNameEdit != null) {
			// The key listener receives this fragment so it can act on it.
			displayNameEdit.setOnKeyListener(new LightStorageAccountEditKeyListener(this));
		}
		
		//Input message info
		TextView messageView = (TextView)rootView.findViewById(R.id.textViewInputMessage);
		if (messageView != null) {
			if (editMode == EditMode.CREATE_ACCOUNT) {
				messageView.setText(R.string.saas_account_lightstorage_new);
			} else if (editMode == EditMode.EDIT_ACCOUNT) {
				messageView.setText(R.string.saas_account_lightstorage);
			}
		}
		
		//Show the stored display name
		setDefaultValue();
	}
	
	/** Show the stored display name in the edit field */
	private void setDefaultValue() {
		// Overwrites whatever the field holds with the stored display name each time onAuthResult
		// runs, including after a restore.
		if (accountInfo != null) {
			if ( displayNameEdit != null ) {
				displayNameEdit.setText(accountInfo.getDisplayName());
			}
		}
	}
	
	@Override
	public MessageType checkDuplicate(AccountDataInfo accountInfo) {
		MessageType message = MessageType.NONE;
		boolean alreadyAccount = false;
		
		List<AccountDataInfo> accountDataInfos = AccountManager.getInstance().getInfoList();
		if (accountDataInfos != null) {
			// Example: editing id 3 named "Office" against a stored id 5 of the same storage type
			// named "Office" is a duplicate. The same id 3, another type, or an empty name is not.
			for (AccountDataInfo hit_info : accountDataInfos) {
				/****************************************************************/
				/* Duplicate if another stored account of the same service	*/
				/* type has the same non-empty display name			*/
				/****************************************************************/
				
				alreadyAccount = (
						(accountInfo.getId() != hit_info.getId())
					&&	(accountInfo.getStorageType() == hit_info.getStorageType())
					&&	(hit_info.getDisplayName().equals(accountInfo.getDisplayName()))
					&&	(!accountInfo.getDisplayName().equals(""))
				);
				
				if (alreadyAccount) {
					Logger.logDebug(CLASS_NAME, "isAlreadyAccountInfo DisplayName NG");
					message = MessageType.DUPLICATE_DISPLAYNAME;
					break;
				}
			}
		} else {
			Logger.logError(CLASS_NAME, "accountDataInfo is null ");
		}
		
		// On a duplicate, the field reverts to the stored name of the account being edited. For a
		// new account (accountInfo null) the typed text stays.
		if ( message != MessageType.NONE && this.accountInfo != null ) {
			displayNameEdit.setText(this.accountInfo.getDisplayName());
		}
		
		return message;
	}
	
	@Override
	protected void onSaveResult(boolean result) {
		// Acts only after a successful save in EDIT_ACCOUNT mode, because only a rename can leave
		// the default scan directory pointing at an old name.
		if (result == true) {
			if (editMode == EditMode.EDIT_ACCOUNT) {
				//update the default scan directory if it points to this account
				//This process is only used for updating an existing account
				String defaultAccount = LauncherSettingPrefs.getScanRegisterDefaultDirectory(getActivity());
				
				if (!TextUtils.isEmpty(defaultAccount)) {
					String serviceName = ResourceUtil.getStringStorageNameFromAccountType(6);
					String[] storageInfo;
					// The saved default is split into fields. It is rewritten only when element 0
					// is 2, element 3 is this service's name and element 4 equals
					// originalDisplayName. For example, with element 4 "Old" and a new name "New",
					// element 4 becomes "New" and the fields are joined and stored again.
					storageInfo = AppUtility.splitLengthPrefixed(defaultAccount);
					
					if (storageInfo != null
						&& Integer.valueOf(storageInfo[0]) == 2
						&& storageInfo[3].equals(serviceName)
						&& storageInfo[4].equals(originalDisplayName) ) {
						//update display name
						storageInfo[4] = accountInfo.getDisplayName();
						//save default directory
						String accountNamePath = AppUtility.joinLengthPrefixed(storageInfo);
						LauncherSettingPrefs.setScanRegisterDefaultDirectory(getActivity(), accountNamePath);
					}
				} else {
					// An empty or missing default directory is only logged, and nothing is
					// rewritten.
					Logger.logError(CLASS_NAME, "getScanRegisterDefaultDirectory() is null");
				}
			}
		}
	}
}
