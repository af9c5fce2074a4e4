/*
 * Abstract fragment that drives adding or editing one mail account, whose data comes from
 * subclasses through startAuth, getAccountData, onFinished and onNewAccountCreated. setInitInfo
 * stores the mode, account and ids. saveAccount then either calls startAuth when no account is
 * held, or checks the data from getAccountData against the stored accounts and writes it to
 * AccountDatabase through saveAccountData. An activity result of RESULT_OK stores the new data in
 * NEW_ACCOUNT mode and passes control to onNewAccountCreated. The accountUpdated flag carries the
 * save outcome from saveAccountData to saveAccount and into onFinished, and finishOnResume lets
 * onResume finish with that result.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.ErrorDialogHelper;
import eu.sellalin.ineoprint.ui.common.MailAccount;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

import java.util.List;

public abstract class OauthAccountEditFragment extends Fragment {
	/**
	 * Used only as the source of a Context for error dialogs; while it is null, each dialog in
	 * this class is skipped.
	 */
	protected View anchorView;
	/**
	 * Set in onAttach; checkDuplicate and saveAccountData pass it to AccountDatabase.getInstance,
	 * so they need the fragment to be attached first.
	 */
	protected Context context = null;
	protected EditMode editMode = null;
	/**
	 * accountId and protocol are only stored here and handed back unchanged to setInitInfo by
	 * onActivityResult.
	 */
	protected long accountId = 0;
	protected int protocol = 0;
	protected MailAccount account = null;
	/**
	 * When not null or blank, this replaces the user name of the data written by saveAccountData.
	 */
	public String accountName ="";
	boolean defaultAccount;
	/**
	 * When true, the next onResume calls finishWithResult with the current accountUpdated value.
	 */
	protected boolean finishOnResume =false;
	/**
	 * Cleared before each save attempt and set true only after insertAccount or updateAccount is
	 * called; saveAccount reads it and finishWithResult passes it to onFinished.
	 */
	boolean accountUpdated;

	/*
	 * Tabletかどうか
	 */
	public boolean isTablet(){
		return getResources().getBoolean(R.bool.is_tablet);
	}

	@Override
	public void onAttach(Activity activity) {
		SimpleLog.debugLog("OauthAccountEditFragment","onCreateView In");

		this.context = activity;
		super.onAttach(activity);

		SimpleLog.debugLog("OauthAccountEditFragment","onCreateView Out End");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SimpleLog.debugLog("OauthAccountEditFragment","onCreate In");
		super.onCreate(savedInstanceState);

		SimpleLog.debugLog("OauthAccountEditFragment","onCreate Out End");
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		SimpleLog.debugLog("OauthAccountEditFragment","onActivityCreated In");
		super.onActivityCreated(savedInstanceState);

		SimpleLog.debugLog("OauthAccountEditFragment","onActivityCreated Out End");
	}

	@Override
	public void onStart() {
		SimpleLog.debugLog("OauthAccountEditFragment","onStart In");
		super.onStart();

		SimpleLog.debugLog("OauthAccountEditFragment","onStart Out End");
	}

	@Override
	public void onResume() {
		SimpleLog.debugLog("OauthAccountEditFragment","onResume In");
		super.onResume();
		if(finishOnResume){
			SimpleLog.debugLog("OauthAccountEditFragment","onResume FINISH");
			finishWithResult();
		}
		SimpleLog.debugLog("OauthAccountEditFragment","onResume Out End");
	}

	@Override
	public void onPause() {
		SimpleLog.debugLog("OauthAccountEditFragment","onPause In");
		super.onPause();

		SimpleLog.debugLog("OauthAccountEditFragment","onPause Out End");
	}

	@Override
	public void onStop() {
		SimpleLog.debugLog("OauthAccountEditFragment","onStop In");
		super.onStop();

		SimpleLog.debugLog("OauthAccountEditFragment","onStop Out End");
	}

	@Override
	public void onDestroyView() {
		SimpleLog.debugLog("OauthAccountEditFragment","onDestroyView In");
		super.onDestroyView();

		SimpleLog.debugLog("OauthAccountEditFragment","onDestroyView Out End");
	}

	@Override
	public void onDestroy() {
		SimpleLog.debugLog("OauthAccountEditFragment","onDestroy In");
		super.onDestroy();

		SimpleLog.debugLog("OauthAccountEditFragment","onDestroy Out End");
	}


	@Override
	public void onDetach() {
		SimpleLog.debugLog("OauthAccountEditFragment","onDetach In");

		super.onDetach();
		SimpleLog.debugLog("OauthAccountEditFragment","onDetach Out End");
	}
	
	/**
	 * Only stores values; passing a non-null account makes a later saveAccount save the data
	 * instead of calling startAuth.
	 */
	public void setInitInfo(EditMode editMode, boolean defaultAccount, String name, MailAccount account, final long accountId, final int protocol) {
		SimpleLog.debugLog("OauthAccountEditFragment","setInitInfo In");

		this.editMode = editMode;
		this.account = account;
		this.accountId = accountId;
		this.protocol = protocol;
		this.accountName = name;
		this.defaultAccount = defaultAccount;
		
		SimpleLog.debugLog("OauthAccountEditFragment","setInitInfo Out End");
	}

	protected void saveAccount(){
		SimpleLog.debugLog("OauthAccountEditFragment","onButtonClick In");

		// データの整合性チェック
		if (account == null) {
			// アカウント情報が無い場合は認証を開始する
			SimpleLog.debugLog("OauthAccountEditFragment","onButtonClick startAuth");
			startAuth();

		} else {
		    // Fetches fresh data from the subclass; saveAccountData fetches it again and repeats
		    // the duplicate check before writing.
		    MailAccount accountData = getAccountData();

		    MessageType error = checkDuplicate(accountData);
			// On a duplicate nothing is written and accountUpdated keeps its previous value.
			if (error != MessageType.NONE) {
				SimpleLog.debugLog("OauthAccountEditFragment","onButtonClick check error");
				// エラー有りの場合はエラーメッセージを表示してリターン
				String errorMessage = getDuplicateErrorMessage(accountData, error);
				if (anchorView != null && errorMessage != null) {
					ErrorDialogHelper dialog = new ErrorDialogHelper();
					dialog.showErrorDialog(anchorView.getContext(), errorMessage, null);
				}
			} else {
				SimpleLog.debugLog("OauthAccountEditFragment","onButtonClick edit");
				// Reset so that a saveAccountData call that stops at its own duplicate check
				// leaves it false, which leads to the failure message below.
				accountUpdated = false;
				// 設定される情報を取得して保存する
				saveAccountData();
				if(accountUpdated){
					SimpleLog.debugLog("OauthAccountEditFragment","onButtonClick update success");
					// 完了を通知
					finishWithResult();
				}else{
					SimpleLog.debugLog("OauthAccountEditFragment","onButtonClick update error");
					// エラー有りの場合はエラーメッセージを表示してリターン
					String errorMessage =  this.getResources().getString(R.string.settings_email_registration_failure);
					if (anchorView != null) {
						ErrorDialogHelper dialog = new ErrorDialogHelper();
						dialog.showErrorDialog(anchorView.getContext(), errorMessage, null);
					}
				}
			} 
		}
		
		SimpleLog.debugLog("OauthAccountEditFragment","onClick Out End");
	}

	/**
	 * The format string gets a label and a value: DUPLICATE_DISPLAYNAME shows getUserName,
	 * DUPLICATE_USERNAME shows getServerHost, and NONE gives null, so the caller shows no dialog.
	 */
	protected String getDuplicateErrorMessage(final MailAccount accountData, MessageType error) {
        SimpleLog.debugLog("OauthAccountEditFragment","getDuplicateErrorMessage In");

        Resources r = this.getResources();
        String errorMsg = null;
        String string = r.getString(R.string.settings_email_already_exists);
        if (error == MessageType.DUPLICATE_DISPLAYNAME) {
            errorMsg = String.format(string, r.getString(R.string.settings_email_display_name), accountData.getUserName());
        } else if (error == MessageType.DUPLICATE_USERNAME) {
            errorMsg = String.format(string, r.getString(R.string.settings_email_name), accountData.getServerHost());
        } else {
            errorMsg = null;
        }
        SimpleLog.debugLog("OauthAccountEditFragment","getDuplicateErrorMessage Out End");
        return errorMsg;
    }

	/**
	 * Returns null, not an empty string, when the view or its text is null.
	 */
	protected String getTextFromEditText(EditText view) {
		SimpleLog.debugLog("OauthAccountEditFragment","getTextFromEditText In");

		String result = null;
		if (view != null) {
			Editable editable = view.getText();
			if (editable != null) {
				result = editable.toString();
			}
		}
		SimpleLog.debugLog("OauthAccountEditFragment","getTextFromEditText Out End");
		return result;
	}

	public enum MessageType {
        /** エラーの無い状態 */
        NONE,
        /** 表示名が重複している */
        DUPLICATE_DISPLAYNAME,
        /** ユーザ名が重複している */
        DUPLICATE_USERNAME
    }

	/**
     * MailAccountが他のアカウントと重複しているかどうかを判定する<br>
     *
     * @return 判定結果
     */
    public MessageType checkDuplicate(MailAccount newAccountData) {
    	// Only stored accounts with the same getAccountId and a different record id are compared,
    	// so an edited account never matches its own row. An equal server host (case-sensitive) is
    	// reported first as DUPLICATE_USERNAME; otherwise an equal, non-empty user name gives
    	// DUPLICATE_DISPLAYNAME; the first match ends the scan. For example, new data with record
    	// id 0 and host h1 clashes with stored row 2 of the same account id and host h1.
    	SimpleLog.debugLog("OauthAccountEditFragment","isAlreadyAccountInfo In");

        MessageType ret = MessageType.NONE;

        AccountDatabase accountDB = AccountDatabase.getInstance(context);
        List<MailAccount> accountDataInfo = accountDB.getAllAccounts();


        if (accountDataInfo != null) {
        	SimpleLog.debugLog("OauthAccountEditFragment","isAlreadyAccountInfo accountDataInfo != null");
            for (MailAccount oldAccountData : accountDataInfo) {
                if ((newAccountData.getRecordId() != oldAccountData.getRecordId())
                        && (newAccountData.getAccountId() == oldAccountData.getAccountId())) {
                    if (newAccountData.getServerHost().equals(oldAccountData.getServerHost())) {
                    	SimpleLog.debugLog("OauthAccountEditFragment","isAlreadyAccountInfo DisplayName NG");
                        ret = MessageType.DUPLICATE_USERNAME;
                        break;
                    } else if (oldAccountData.getUserName().equals(newAccountData.getUserName())
                            && (newAccountData.getUserName().length() != 0)) {
                    	SimpleLog.debugLog("OauthAccountEditFragment","isAlreadyAccountInfo DisplayName NG");
                        ret = MessageType.DUPLICATE_DISPLAYNAME;
                        break;
                    }
                }
            }
        }
        SimpleLog.debugLog("OauthAccountEditFragment","isAlreadyAccountInfo Out End");
        return ret;
    }

	// 認証を開始する
	protected abstract void startAuth();
	// 保存するアカウント情報を取得する
	protected abstract MailAccount getAccountData();

	/**
	 * Reports whatever the last save attempt left in accountUpdated, or false if there has been
	 * none.
	 */
	protected void finishWithResult() {
		SimpleLog.debugLog("OauthAccountEditFragment","finish In");
		onFinished(accountUpdated);
		SimpleLog.debugLog("OauthAccountEditFragment","finish Out End");
	}
	protected abstract void onFinished(boolean result);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		SimpleLog.debugLog("OauthAccountEditFragment","onActivityResult In");
		
		// With RESULT_OK and an Intent, the new data is taken from getAccountData, not from the
		// Intent.
		if (resultCode == Activity.RESULT_OK && data != null) {
			
			MailAccount New_Account = getAccountData();
			if(New_Account != null) {
				// 新規アカウント設定
				setInitInfo(EditMode.NEW_ACCOUNT, defaultAccount, accountName, New_Account, accountId, protocol);
				onNewAccountCreated();
			}
			
		} else if (resultCode == 2) {
		    String errorMessage = getResources().getString(R.string.error_dlg_message_202);
		    if (anchorView != null) {
		        ErrorDialogHelper dialog = new ErrorDialogHelper();
		        dialog.showErrorDialog(anchorView.getContext(), errorMessage, null);
		    }
		}else if (resultCode == Activity.RESULT_CANCELED) {
			SimpleLog.debugLog("OauthAccountEditFragment","resultCode is RESULT_CANCELED at onActivityResult");
			
		}else if (data == null) {
			SimpleLog.errorLog("OauthAccountEditFragment","data is null at onActivityResult");
			
		}	
		
		SimpleLog.debugLog("OauthAccountEditFragment","onActivityResult Out End");
	}

	protected abstract void onNewAccountCreated();

    /**
     * Fetches the data again and repeats the duplicate check; its messages use the held account's
     * user name and server host, not the fetched data.
     */
    private void saveAccountData() {

        String errorMessage = null;

        MailAccount mAccountData = getAccountData();

        MessageType error = checkDuplicate(mAccountData);
        if (error != MessageType.NONE) {
            // エラー有りの場合はエラーメッセージを表示してリターン
            Resources r = this.getResources();
            String string = r.getString(R.string.settings_email_already_exists);
            if (error == MessageType.DUPLICATE_DISPLAYNAME) {
                errorMessage = String.format(string, r.getString(R.string.settings_email_display_name), account.getUserName());
            } else if (error == MessageType.DUPLICATE_USERNAME) {
                errorMessage = String.format(string, r.getString(R.string.settings_email_name), account.getServerHost());
            } else {
                errorMessage = null;
            }
            if (anchorView != null && errorMessage != null) {
                ErrorDialogHelper dialog = new ErrorDialogHelper();
                dialog.showErrorDialog(anchorView.getContext(), errorMessage, null);
            }
        } else {
        	accountUpdated = false;
            // 設定される情報を取得して保存する
            if (accountName == null || accountName.trim().length() == 0) {
                // A null or blank accountName, such as three spaces, makes the server host the
                // user name; otherwise accountName replaces the user name the data had.
                mAccountData.setUserName(mAccountData.getServerHost());
            } else {
                mAccountData.setUserName(accountName);
            }

            SimpleLog.debugLog("OauthAccountEditFragment","onActivityResult update");
            AccountDatabase accountDB = AccountDatabase.getInstance(context);

            // NEW_ACCOUNT and CREATE_ACCOUNT insert a new row; EDIT_ACCOUNT, or a mode never set,
            // updates the row named by the data's record id.
            if (editMode == EditMode.NEW_ACCOUNT || editMode == EditMode.CREATE_ACCOUNT) {
                accountDB.insertAccount(mAccountData);
                // Set after the call whatever insertAccount returns, including -1.
                accountUpdated = true;
            } else {
                accountDB.updateAccount(mAccountData);
                accountUpdated = true;
            }
            // Reached only when the data passed the duplicate check.
            onUpdateResult(accountUpdated);
        }
    }

    /**
     * Empty hook for subclasses; it receives accountUpdated after each write.
     */
    protected void onUpdateResult(boolean result) {
	}

	public enum EditMode {
		NEW_ACCOUNT, // 認証直後に新規に追加
		CREATE_ACCOUNT, // 新規に追加
		EDIT_ACCOUNT	// 既存アカウントの編集
	}
}
