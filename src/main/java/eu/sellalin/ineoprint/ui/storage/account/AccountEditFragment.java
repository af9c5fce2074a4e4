/*
 * A base fragment for the account edit screens that checks the account a subclass builds, then
 * saves it through AccountManager or starts the subclass's sign-in. onButtonClick runs the
 * duplicate check and then saves directly or calls startAuth, depending on the account given to
 * setInitInfo. After sign-in, onActivityResult either hands back to the subclass through
 * onAuthResult or saves through saveAccount. A save that succeeds shows a toast and removes the
 * fragment from its AccountManageActivity. From onButtonClick that happens at once; from
 * saveAccount it waits for the next onResume, through finishOnResume.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

import java.util.List;

/**
 * Subclasses supply the form contents through getAccountInfo and the sign-in steps through
 * startAuth and onAuthResult. The host activity must be an AccountManageActivity, because finish
 * casts to it.
 */
abstract public class AccountEditFragment extends Fragment{
	/**
	 * Used as the parent for error dialogs; when it is null those dialogs are skipped.
	 */
	protected View rootView;
	protected Context context = null;
	protected EditMode editMode = null;
	/**
	 * The account passed to setInitInfo. When it is null, or its storage type is 4, onButtonClick
	 * starts sign-in instead of saving, and saveAccount picks addAccount instead of
	 * addOrUpdateAccount.
	 */
	protected AccountDataInfo accountInfo = null;
	/**
	 * Set by saveAccount after a save succeeds, so that the fragment is removed on the next
	 * onResume rather than at once.
	 */
	protected boolean finishOnResume = false;

	/**
	 * Stored by setInitInfo; onActivityResult sets CREATE_ACCOUNT before it calls onAuthResult.
	 */
	public static enum EditMode {
		NEW_ACCOUNT,
		CREATE_ACCOUNT,
		EDIT_ACCOUNT
	}
	public static enum MessageType {
		NONE,						// 重複なし
		DUPLICATE_DISPLAYNAME,		// 表示名が重複
		DUPLICATE_USERNAME			// ユーザー名が重複
	}
	
	@Override
	public void onAttach(Activity activity) {
		SimpleLog.debugLog("AccountEditFragment", "onCreateView In");
		// Kept before the super call, so the host activity is the context from this point on.
		this.context = activity;
		super.onAttach(activity);
		SimpleLog.debugLog("AccountEditFragment", "onCreateView Out End");
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		SimpleLog.debugLog("AccountEditFragment", "onCreate In");
		super.onCreate(savedInstanceState);
		SimpleLog.debugLog("AccountEditFragment", "onCreate Out End");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		SimpleLog.debugLog("AccountEditFragment", "onActivityCreated In");
		super.onActivityCreated(savedInstanceState);
		SimpleLog.debugLog("AccountEditFragment", "onActivityCreated Out End");
	}

	@Override
	public void onStart() {
		SimpleLog.debugLog("AccountEditFragment", "onStart In");
		super.onStart();
		SimpleLog.debugLog("AccountEditFragment", "onStart Out End");
	}	

	@Override
	public void onResume() {
		SimpleLog.debugLog("AccountEditFragment", "onResume In");
		super.onResume();
		// Completes a removal that saveAccount deferred, once the fragment is back in the
		// foreground.
		if(finishOnResume){
			SimpleLog.debugLog("AccountEditFragment", "onResume FINISH");
			finish();
		}
		SimpleLog.debugLog("AccountEditFragment", "onResume Out End");
	}

	@Override
	public void onPause() {
		SimpleLog.debugLog("AccountEditFragment", "onPause In");
		super.onPause();
		SimpleLog.debugLog("AccountEditFragment", "onPause Out End");
	}

	@Override
	public void onStop() {
		SimpleLog.debugLog("AccountEditFragment", "onStop In");
		super.onStop();
		SimpleLog.debugLog("AccountEditFragment", "onStop Out End");
	}

	@Override
	public void onDestroyView() {
		SimpleLog.debugLog("AccountEditFragment", "onDestroyView In");
		super.onDestroyView();
		SimpleLog.debugLog("AccountEditFragment", "onDestroyView Out End");
	}

	@Override
	public void onDestroy() {
		SimpleLog.debugLog("AccountEditFragment", "onDestroy In");
		super.onDestroy();
		SimpleLog.debugLog("AccountEditFragment", "onDestroy Out End");
	}

	@Override
	public void onDetach() {
		SimpleLog.debugLog("AccountEditFragment", "onDetach In");
		super.onDetach();
		SimpleLog.debugLog("AccountEditFragment", "onDetach Out End");
	}

	/**
	 * Only stores the two values; the caller decides which path onButtonClick will take by passing
	 * null or a filled account.
	 */
	public void setInitInfo(EditMode mode, AccountDataInfo info){
		SimpleLog.debugLog("AccountEditFragment", "setInitInfo In");
		editMode = mode;
		accountInfo = info;
		SimpleLog.debugLog("AccountEditFragment", "setInitInfo Out End");

	}
	protected void onButtonClick() {
		SimpleLog.debugLog("AccountEditFragment", "onButtonClick In");
		// デバイス内データのチェック
		AccountDataInfo accountDataInfo = getAccountInfo();
		AccountEditFragment.MessageType result = checkDuplicate(accountDataInfo);

		// A duplicate stops everything else: nothing is saved and sign-in is not started.
		if (result != AccountEditFragment.MessageType.NONE) {
			SimpleLog.debugLog("AccountEditFragment", "onButtonClick check error");

			String message = getDuplicateErrorMessage(accountDataInfo, result);
			if(rootView != null && message != null){
				ErrorDialogHelper dialog = new ErrorDialogHelper();
				dialog.showErrorDialog(rootView.getContext(), message, null);
			}
		}else if(accountInfo != null && accountInfo.getStorageType() != 4){
			SimpleLog.debugLog("AccountEditFragment", "onButtonClick edit");
			// 編集モード
			AccountManager manager = AccountManager.getInstance();
			boolean success = false;
			if(manager != null){
				SimpleLog.debugLog("AccountEditFragment", "onButtonClick update");
				try {
					if(isExistingAccount()){
						SimpleLog.debugLog("AccountEditFragment", "onButtonClick update");
						success = manager.addOrUpdateAccount(accountDataInfo);
					}else{
						SimpleLog.debugLog("AccountEditFragment", "onButtonClick add");
						success = manager.addAccount(accountDataInfo);
					}
				}
				catch (KMAppException e) {
					SimpleLog.debugLog("AccountEditFragment", "isRegistDb KMAppException");
					// This also covers isExistingAccount finding no manager, no list or no form
					// data, so all of those end in the failure dialog.
					success = false;
				}
			}
			// Subclasses see the outcome before the toast or dialog appears.
			onSaveResult(success);
			if(success){
				SimpleLog.debugLog("AccountEditFragment", "onButtonClick update success");
				String msg = getResources().getString(R.string.account_registration_success);
				String accountName = "";
				// The toast names the account by its display name, or by its account name when the
				// display name is null or empty. For example, display name "" and account name
				// "bob" give "bob".
				if(accountDataInfo.getDisplayName() != null && accountDataInfo.getDisplayName().equals("") == false){
					accountName = accountDataInfo.getDisplayName();
				}else{
					accountName = accountDataInfo.getAccountName();
				}
				msg = String.format(msg, accountDataInfo.getAccountType(), accountName);
				showToast(msg);
				// Removed at once here, unlike saveAccount, which defers the removal to onResume.
				finish();
			}else{
				SimpleLog.debugLog("AccountEditFragment", "onButtonClick update error");
				String string = getResources().getString(R.string.account_registration_failuer);
				
				if(rootView != null){
					ErrorDialogHelper dialog = new ErrorDialogHelper();
					dialog.showErrorDialog(rootView.getContext(), string, null);
				}
			}
		}else {
			SimpleLog.debugLog("AccountEditFragment", "onButtonClick startAuth");
			startAuth();
		}
		SimpleLog.debugLog("AccountEditFragment", "onClick Out End");
	}

	/**
	 * Hook for subclasses that is called after each save attempt; it does nothing here.
	 */
	protected void onSaveResult(boolean isSuccess){
		
	}
	
	/**
	 * Returns null for NONE. For a duplicate it fills the shared format with the field's label and
	 * the clashing value, the display name or the account name.
	 */
	protected String getDuplicateErrorMessage(AccountDataInfo accountDataInfo, MessageType result){
		SimpleLog.debugLog("AccountEditFragment", "getDuplicateErrorMessage In");
		Resources r = getResources();
		String itemName = null;
		String format = r.getString(R.string.account_already_exists);
		String errorMsg = null;
		if (result == MessageType.DUPLICATE_DISPLAYNAME)
		{
			itemName = r.getString(R.string.account_display_name);
			errorMsg  = String.format(format, itemName, accountDataInfo.getDisplayName());
		} else if (result == MessageType.DUPLICATE_USERNAME) {
			itemName = r.getString(R.string.account_name);
			errorMsg  = String.format(format, itemName, accountDataInfo.getAccountName());
		}
		SimpleLog.debugLog("AccountEditFragment", "getDuplicateErrorMessage Out End");
		return errorMsg;
	}

	protected abstract void startAuth();

	protected abstract void onAuthResult();

	protected abstract AccountDataInfo getAccountInfo();

	/**
	 * Returns null when the field or its text is null, so callers must handle null as well as an
	 * empty string.
	 */
	protected String getTextFromEditText(EditText ed){
		SimpleLog.debugLog("AccountEditFragment", "getTextFromEditText In");
		String str = null;
		
		if(ed != null){
			Editable editable = ed.getText();
			if(editable != null) {
				str = editable.toString();
			}
		}
		SimpleLog.debugLog("AccountEditFragment", "getTextFromEditText Out End");

		return str;
	}

	// 入力アカウント情報がすでにDBに登録されていないかチェック
	public MessageType checkDuplicate(AccountDataInfo dataInfo) {
		SimpleLog.debugLog("AccountEditFragment", "isAlreadyAccountInfo In");
		MessageType result = MessageType.NONE;

		// A null list from the manager means there is nothing to compare, so the result stays
		// NONE.
		List<AccountDataInfo> list = AccountManager.getInstance().getInfoList();
		if(list != null) {
			SimpleLog.debugLog("AccountEditFragment", "isAlreadyAccountInfo accountDataInfo != null");

			// Entries with the same id are the record being edited, and entries of another storage
			// type never clash. Only the first clash found is reported.
			for (AccountDataInfo ai : list) {
				// 同じIDの場合はチェックしない
				if (dataInfo.getId() == ai.getId() || dataInfo.getStorageType() != ai.getStorageType()) {
					continue;
				} else if (ai.getAccountName().equals(dataInfo.getAccountName())) {
					// アカウント名
					SimpleLog.debugLog("AccountEditFragment", "isAlreadyAccountInfo AccountName NG");
					// The account name is checked first, so an entry that matches on both fields
					// reports DUPLICATE_USERNAME.
					result = MessageType.DUPLICATE_USERNAME;
					break;
				} else if (ai.getDisplayName().equals(dataInfo.getDisplayName()) && !dataInfo.getDisplayName().equals("")) {
					// 表示名
					SimpleLog.debugLog("AccountEditFragment", "isAlreadyAccountInfo DisplayName NG");
					// An empty display name never counts as a duplicate, so several accounts may
					// leave it blank.
					result = MessageType.DUPLICATE_DISPLAYNAME;
					break;
				}
			}
		}
		SimpleLog.debugLog("AccountEditFragment", "isAlreadyAccountInfo Out End");
		return result;
	}

	/**
	 * Shown for a long duration and centred, because of the gravity flags and the zero offsets.
	 */
	protected void showToast(String message){
		SimpleLog.debugLog("AccountEditFragment", "showToast In");

		Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);

		if(toast != null) {
			toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);
			toast.show();
		}
		SimpleLog.debugLog("AccountEditFragment", "showToast Out End");
	}

	protected void finish(){
		SimpleLog.debugLog("AccountEditFragment", "finish In");
		// This cast throws if the fragment is hosted by any other activity.
		final AccountManageActivity activity = (AccountManageActivity) getActivity();
		
		activity.removeEditFragment(this);
		SimpleLog.debugLog("AccountEditFragment", "finish Out End");
	}

	/**
	 * RESULT_OK with data continues the flow. For storage types 0, 2, 3 and 6 the subclass
	 * finishes the work in onAuthResult; for any other type the account is saved here. A result of
	 * 2 shows an error dialog. A cancel is only logged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SimpleLog.debugLog("AccountEditFragment", "onActivityResult In");
		
		if (resultCode == Activity.RESULT_OK && data != null) {
			
			AccountDataInfo info = getAccountInfo();
			if(info != null){
				// getAccountInfo is read again here, because the form may now hold what sign-in
				// returned.
				if(info.getStorageType() == 0 ||
						info.getStorageType() == 2 ||
						info.getStorageType() == 3 || 
						info.getStorageType() == 6) {
					
					setInitInfo(AccountEditFragment.EditMode.CREATE_ACCOUNT, info);
					onAuthResult();
				}
				else {
					saveAccount();
				}
			}
		} else if (resultCode == 2) {
			String message = getResources().getString(R.string.error_dlg_message_202);
			if(rootView != null){
				ErrorDialogHelper dialog = new ErrorDialogHelper();
				dialog.showErrorDialog(rootView.getContext(), message, null);
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			SimpleLog.debugLog("AccountEditFragment", "resultCode is RESULT_CANCELED at onActivityResult");
		} else if (data == null){
			// This branch is reached only for a result code that is not RESULT_OK, 2 or
			// RESULT_CANCELED, with no data.
			SimpleLog.errorLog("AccountEditFragment", "data is null at onActivityResult");
		}
		SimpleLog.debugLog("AccountEditFragment", "onActivityResult Out End");
	}

	/**
	 * Returns true when any stored account has the same id as the form's account. It throws
	 * KMAppException when there is no manager, no stored list or no form data.
	 */
	private boolean isExistingAccount() throws KMAppException{
		AccountManager accountManager = AccountManager.getInstance();
		
		if(accountManager == null) {
			throw new KMAppException();
		}
		
		List<AccountDataInfo> dataList = accountManager.getInfoList();
		AccountDataInfo accountInfo = getAccountInfo();
		
		if(dataList == null || accountInfo == null) {
			throw new KMAppException();
		}
		
		for(AccountDataInfo info : dataList){
			if(accountInfo.getId() == info.getId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Used after sign-in. It runs the same duplicate check as onButtonClick and builds the same
	 * message inline, then adds or updates the account.
	 */
	private void saveAccount(){
		AccountDataInfo accountDataInfo = getAccountInfo();
		boolean success = false;
		
		AccountEditFragment.MessageType result = checkDuplicate(accountDataInfo);

		if (result != AccountEditFragment.MessageType.NONE) {
			Resources r = getResources();
			String itemName = null;
			String format = r.getString(R.string.account_already_exists);
			String errorMsg = null;
			if (result == AccountEditFragment.MessageType.DUPLICATE_DISPLAYNAME)
			{
				itemName = r.getString(R.string.account_display_name);
				errorMsg  = String.format(format, itemName, accountDataInfo.getDisplayName());
			} else if (result == AccountEditFragment.MessageType.DUPLICATE_USERNAME)
			{
				itemName = r.getString(R.string.account_name);
				errorMsg  = String.format(format, itemName, accountDataInfo.getAccountName());
			}

			if(rootView != null && errorMsg != null){
				ErrorDialogHelper dialog = new ErrorDialogHelper();
				dialog.showErrorDialog(rootView.getContext(), errorMsg, null);
			}
		}else{
			// 作成モード or 編集モード
			AccountManager manager = AccountManager.getInstance();
			if(manager != null){
				SimpleLog.debugLog("AccountEditFragment", "onActivityResult update");
				// No account from setInitInfo means this is a new account, so it is added rather
				// than updated.
				if(accountInfo == null){
					success = manager.addAccount(accountDataInfo);
				}else{
					success = manager.addOrUpdateAccount(accountDataInfo);
				}
			}
			onSaveResult(success);
			if(success){
				String string = getResources().getString(R.string.account_registration_success);
				String accountName = "";
				if(accountDataInfo.getDisplayName() != null && accountDataInfo.getDisplayName().equals("") == false){
					accountName = accountDataInfo.getDisplayName();
				}else{
					accountName = accountDataInfo.getAccountName();
				}
				string = String.format(string, accountDataInfo.getAccountType(), accountName);
				showToast(string);
				// The removal waits for the next onResume instead of happening now.
				finishOnResume = true;

			}else{
				String string = getResources().getString(R.string.account_registration_failuer);
				ErrorDialogHelper dialog = new ErrorDialogHelper();
				// The failure dialog uses the activity here, not rootView, so it is shown even
				// when rootView is null.
				dialog.showErrorDialog(getActivity(), string, null);
			}
		}

	}

}
