/*
 * Asks for a stored SharePoint account's password again and then signs in with it. onCreate reads
 * the account's database id from the intent. onResume loads that account through AccountManager,
 * builds a SharePointStorage for it and shows the password dialog. Confirming a password leads to
 * authenticate, which swaps in a progress dialog and runs SharePointAuthTask on a new thread.
 * dialogState records which dialog is current, so a later resume does not ask for the password
 * again.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMActivity;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DialogUtil;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointAccountInfo;
import eu.sellalin.ineoprint.ui.storage.sharepoint.SharePointStorage;

public class SharePointRemoteAuthActivity extends PSMActivity {
	private final static String TAG = "SharePointRemoteAuthActivity";
	/**
	 * Static and not final, so any code can reassign it at run time; RESULT_FAILURE is computed
	 * from the value it holds when the class is initialised.
	 */
	public static int RESULT_SUCCESS = Activity.RESULT_CANCELED;
	/**
	 * Activity.RESULT_CANCELED is 0, so this is 1. Cancelling the password or progress dialog also
	 * ends with this code.
	 */
	public static int RESULT_FAILURE = RESULT_SUCCESS + 1;
	/**
	 * Id used by AccountManager.getInfo; -1 marks a missing extra.
	 */
	int dbId;

	SharePointStorage helper;
	String password = null;
	Handler handler = new Handler();

	/**
	 * Neither authenticating nor returnAccount is read or written by the code here.
	 */
	boolean authenticating = false;
	AccountDataInfo account = null;
	boolean returnAccount = false;

	/**
	 * DLG_ASK_PASSWORD is 1, the id SharePointRemoteAuthCallback passes to dismissDialog.
	 */
	private final int DLG_ASK_PASSWORD = 1;
	private final int DLG_AUTHENTICATING = 2;
	int dialogState = DLG_ASK_PASSWORD;

	private DialogUtil.DialogActionListener dialogListener;
	private DialogUtil.InputDialogCallback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SimpleLog.debugLog(TAG, "onCreate In");
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if (intent != null) {
			dbId = intent.getIntExtra("db_id", -1);
			// finish() only queues the close; onCreate still returns normally after the failure
			// result is set.
			if (dbId == -1) {
				setResult(RESULT_FAILURE);
				finish();
			}
		} else {
			setResult(RESULT_FAILURE);
			finish();
		}
		SimpleLog.debugLog(TAG, "onCreate Out End");
	}

	@Override
	protected void onResume() {
		SimpleLog.debugLog(TAG, "onResume In");
		super.onResume();

		AccountManager accountManager = AccountManager.getInstance();
		if (accountManager != null) {
			// The account is looked up again on every resume, so an entry removed while the
			// activity was paused ends it with RESULT_FAILURE.
			account = accountManager.getInfo(dbId);
			if (account != null) {
				// The cast throws ClassCastException if the id refers to an account of another
				// kind.
				helper = new SharePointStorage((SharePointAccountInfo)account);
				// Once authenticate has set DLG_AUTHENTICATING, resuming shows no password prompt.
				if (dialogState == DLG_ASK_PASSWORD) {
					showDialog(DLG_ASK_PASSWORD);
				}
			} else {
				setResult(RESULT_FAILURE);
				finish();
			}
		}
		SimpleLog.debugLog(TAG, "onResume Out End");
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		SimpleLog.debugLog(TAG, "onCreateDialog In");
		SimpleLog.debugLog(TAG, "onCreateDialog Out End");
		// showDialog keeps the created dialog per id, so createDialog2 builds each dialog once and
		// later shows reuse it.
		return createDialog2(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		SimpleLog.debugLog(TAG, "onPrepareDialog In");
		super.onPrepareDialog(id, dialog);
		SimpleLog.debugLog(TAG, "onPrepareDialog Out End");
	}

	/**
	 *  Create dialog.
	 *
	 * @param id Dialog id
	 * @return Dialog object
	 */
	private Dialog createDialog2(int id) {
		SimpleLog.debugLog(TAG, "createDialog In");
		DialogUtil dialogUtil = new DialogUtil(this, null);
		Resources resources = getResources();
		AlertDialog dialog = null;

		switch(id) {
		case DLG_ASK_PASSWORD:
			String title = resources.getString(R.string.dialog_auth_token_expired_title);
			// account must be non-null here; onResume sets it before calling showDialog.
			String message = String.format(resources.getString(R.string.dialog_auth_token_expired_message), account.getAccountName());
			callback = new SharePointRemoteAuthCallback(this);
			dialogUtil.setProperty(DialogUtil.AlertDialogType.DIALOG_TYPE_PASSWORD, DialogUtil.IconType.ICON_INFO,
						title, message, false, callback);
			dialog = dialogUtil.createAlertDialog();
			dialogState = DLG_ASK_PASSWORD;
			break;
		case DLG_AUTHENTICATING:
			title = resources.getString(R.string.auth_progress_dialog_title);
			message = resources.getString(R.string.auth_progress_dlg_message);
			dialogListener = new AuthErrorDialogCallback(this);
			dialogUtil.setProperty(DialogUtil.ProgressDialogType.DIALOG_TYPE_CANCEL, DialogUtil.IconType.ICON_NONE,
						title, message, false, dialogListener);
			dialog = dialogUtil.createProgressDialog();
			dialogState = DLG_AUTHENTICATING;
			break;
		// Any id other than 1 or 2 gets no dialog.
		default:
			SimpleLog.debugLog(TAG, "createDialog Out End");
			return null;
		}

		return dialog;
	}

	final void authenticate() {
		SimpleLog.debugLog(TAG, "authenticate In");
		showDialog(DLG_AUTHENTICATING);
		// createDialog2 sets this only when it first builds the dialog, so it is set here again
		// for the case where a kept dialog is reused.
		dialogState = DLG_AUTHENTICATING;

		// A new thread is started on each call and no reference to it is kept, so nothing here can
		// cancel it.
		Thread thread = new Thread(new SharePointAuthTask(this));

		thread.start();
		SimpleLog.debugLog(TAG, "authenticate Out End");
	}
}
