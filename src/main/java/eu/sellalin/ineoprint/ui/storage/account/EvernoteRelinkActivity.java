/*
 * Relinks an existing Evernote account, identified by the "db_id" extra, by taking it through
 * sign-in again. The first onResume loads the account, clears its token, builds an EvernoteStorage
 * helper and shows confirm dialog 1. Later resumes read the helper's authentication result. If the
 * user id matches the stored account, the new token is saved and the activity finishes with
 * RESULT_RELINKED. A different user id shows dialog 2, and no result shows dialog 1 again.
 * startAuthentication launches sign-in and removes the open dialog.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.evernote.client.oauth.android.AuthenticationResult;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMActivity;
import eu.sellalin.ineoprint.ui.common.exception.KMAppAuthException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DialogUtil;
import eu.sellalin.ineoprint.ui.storage.evernote.EvernoteAccountInfo;
import eu.sellalin.ineoprint.ui.storage.evernote.EvernoteStorage;

public class EvernoteRelinkActivity extends PSMActivity {
	/**
	 * Result codes sent back to the caller; any lookup or argument failure finishes with
	 * RESULT_FAILED.
	 */
	public static int RESULT_RELINKED = 0;
	public static int RESULT_FAILED = 1;

	private EvernoteAccountInfo account = null;
	private EvernoteStorage oauthHelper = null;
	/**
	 * Database id of the account to relink, read once in onCreate.
	 */
	private int dbId;
	/**
	 * Id of the dialog created last; 0 means no dialog has been created yet.
	 */
	private int dialogId = 0;
	private DialogUtil.DialogActionListener dialogListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SimpleLog.debugLog("EvernoteRelinkActivity", "onCreate In");
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra falls back to -1, which finishes at once with RESULT_FAILED (1).
			this.dbId = intent.getIntExtra("db_id", -1);
			if (this.dbId == -1) {
				this.setResult(RESULT_FAILED);
				this.finish();
			}
		} else {
			this.setResult(RESULT_FAILED);
			this.finish();
		}

		SimpleLog.debugLog("EvernoteRelinkActivity", "onCreate Out End");
	}

	@Override
	protected void onResume() {
		SimpleLog.debugLog("EvernoteRelinkActivity", "onResume In");
		super.onResume();

		AccountManager manager = AccountManager.getInstance();
		// A null helper marks the first resume; every later resume, for example on return from the
		// sign-in screen, takes the else branch.
		if (this.oauthHelper == null) {
			if (manager != null) {
				AccountDataInfo accountInfo = manager.getInfo(this.dbId);
				// storage type 2 is Evernote
				if (accountInfo.getStorageType() == 2) {
					this.account = (EvernoteAccountInfo) accountInfo;
				}
				if (this.account != null) {
					// The token is cleared on this object before sign-in; the account is only
					// saved again after a matching relink.
					this.account.setOAuthToken(null);
					this.oauthHelper = new EvernoteStorage(this.account, this);

					this.showDialog(1);
				} else {
					this.setResult(RESULT_FAILED);
					this.finish();
				}
			}
		} else if (this.oauthHelper != null) {
			AuthenticationResult result = this.oauthHelper.getAuthenticationResult();
			if (result != null) {
				String oauthToken = result.getAuthToken();
				if (oauthToken != null) {
					// For example, a stored user id of 42 and a result id of 42 saves the new
					// token; a result id of 7 shows the mismatch dialog instead.
					if (result.getUserId() == this.account.getAccountUserId()) {
						this.account.setOAuthToken(oauthToken);
						if (manager != null) {
							manager.saveAccount(this.account, false);
						}
						this.setResult(RESULT_RELINKED);
						this.finish();
					} else {
						this.showDialog(2);
					}
				}
			} else {
				this.showDialog(1);
			}
		}
		SimpleLog.debugLog("EvernoteRelinkActivity", "onResume Out End");
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The open dialog is removed on pause, so showDialog builds it again through
		// onCreateDialog on the next resume.
		if (this.dialogId != 0) {
			removeDialog(this.dialogId);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		SimpleLog.debugLog("EvernoteRelinkActivity", "onCreateDialog In");
		AlertDialog dialog = null;

		// Dialog 1 asks the user to confirm relinking and dialog 2 reports a different account.
		// Both use OK/cancel buttons with the same labels, but each gets its own listener class.
		if (id == 1) {
			DialogUtil dialogUtil = new DialogUtil(this, null);
			Resources res = this.getResources();
			String title = res.getString(R.string.saas_searvice_name_evernote);
			String message = res.getString(R.string.evernote_relink_confirm_dialog_message);
			this.dialogListener = new EvernoteRelinkDialogHandler(this);
			dialogUtil.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK_CANCEL, DialogUtil.IconType.ICON_INFO,
					title, message, false, this.dialogListener,
					R.string.evernote_relink_confirm_dialog_button_title, R.string.confirm_dlg_negative_btn);
			dialog = dialogUtil.createAlertDialog();
			this.dialogId = 1;
		} else if (id == 2) {
			DialogUtil dialogUtil = new DialogUtil(this, null);
			Resources res = this.getResources();
			String title = res.getString(R.string.saas_searvice_name_evernote);
			String message = res.getString(R.string.evernote_relink_unmuched_account_error_message);
			this.dialogListener = new EvernoteRelinkDialogListener(this);
			dialogUtil.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_OK_CANCEL, DialogUtil.IconType.ICON_INFO,
					title, message, false, this.dialogListener,
					R.string.evernote_relink_confirm_dialog_button_title, R.string.confirm_dlg_negative_btn);
			dialog = dialogUtil.createAlertDialog();
			this.dialogId = 2;
		}

		SimpleLog.debugLog("EvernoteRelinkActivity", "onCreateDialog Out End");
		return dialog;
	}

	/**
	 * If authenticate throws, the exception is only printed and the dialog stays open.
	 */
	final void startAuthentication() {
		SimpleLog.debugLog("EvernoteRelinkActivity", "startAuthentication In");
		if (this.oauthHelper != null) {
			try {
				oauthHelper.authenticate(this);
				removeDialog(this.dialogId);
			} catch (KMAppAuthException e) {
				e.printStackTrace();
			}
		}
		SimpleLog.debugLog("EvernoteRelinkActivity", "startAuthentication Out End");
	}
}
