package eu.sellalin.ineoprint.ui.storage.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PSMActivity;
import eu.sellalin.ineoprint.ui.common.PSMThread;
import eu.sellalin.ineoprint.ui.common.exception.KMAppException;
import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.StorageModuleFactory;
import eu.sellalin.ineoprint.ui.storage.smb.SmbAccountInfo;
import eu.sellalin.ineoprint.ui.storage.smb.SmbStorage;

import java.util.List;

/**
 * Checks an SMB root path by listing its children on a background thread while a spinner is shown.
 * The outcome goes back to the caller as a result code.
 */
public class SMBAuthActivity extends PSMActivity {
	/**
	 * Used as both user name and display name of the temporary account info.
	 */
	private final String verificationTag  = "Mr.Verification";

	private SmbAccountInfo accountInfo = null;
	private Folder smbConnection = null;
	private ProgressDialog progressDialog = null;
	private Handler handler = null;
	private VerificationThread verificationThread = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		SimpleLog.debugLog("SMBAuthActivity", "onPause In");
		super.onCreate(savedInstanceState);

		// Initialize variables and create SMB account info based on intent data
		accountInfo = getAccountInfoFromIntent(getIntent());
		// Created on the main thread, so tasks posted from the worker run on the UI thread.
		handler = new Handler();

		SimpleLog.debugLog("SMBAuthActivity", "onPause Out");
	}



	@Override
	protected void onPause() {
		SimpleLog.debugLog("SMBAuthActivity", "onPause In");
		super.onPause();

		stopProgressDialog();
		if (verificationThread != null) {
			verificationThread.cancel();	// this has effect only if authentication thread has not yet finished
		}

		SimpleLog.debugLog("SMBAuthActivity", "onPause Out");
	}

	@Override
	protected void onResume() {
		SimpleLog.debugLog("SMBAuthActivity", "onResume In");
		// Each resume starts a new attempt. onPause cancels the running one and dismisses the
		// dialog.
		super.onResume();

		// From this starts usage of other threads (progress bar screen etc.)
		verifyAccountInfo();

		SimpleLog.debugLog("SMBAuthActivity", "onResume Out");
	}


	@Override
	protected void onStop() {
		SimpleLog.debugLog("SMBAuthActivity", "onStop In");
		super.onStop();
		SimpleLog.debugLog("SMBAuthActivity", "onStop Out");
	}

	class VerificationThread extends PSMThread {
		final SMBAuthActivity activity = SMBAuthActivity.this;
		List<DownloadItem> resultList = null;
		boolean cancelled = false;

		private VerificationThread() {}

		public void cancel() {
			SimpleLog.debugLog("SMBAuthActivity", "VerificationThread#cancel In");
			cancelled = true;
			if (smbConnection != null) {
				smbConnection.refresh();
			}
			SimpleLog.debugLog("SMBAuthActivity", "VerificationThread#cancel Out End");
		}

		@Override
		public void run() {
			SimpleLog.debugLog("SMBAuthActivity", "VerificationThread#run In");

			// Use given SMB folder connection to get list of children in the root directory
			if (smbConnection != null) {
				try {
					if (handler != null) {
						resultList = smbConnection.listChildren(null, handler);
						// The result task is skipped once cancelled; the failure task is posted
						// either way.
						if (!cancelled) {
							handler.post(new SMBAuthTimeoutTask(this));
						}
					}
				} catch (KMAppException e) {
					handler.post(new SMBAuthFailTask(this));
				}
			}
			// Reached on every path, including when there is no connection.
			super.finishThread();
			SimpleLog.debugLog("SMBAuthActivity", "VerificationThread#run Out End");
		}
	}



	/**
	 * Returns SMB account info from given Intent, or null if the intent does not
	 * contain SMB address information at default key.
	 * @param thisIntent Intent to get account info from.
	 * @return SMB account info or null for invalid Intent.
	 */
	private SmbAccountInfo getAccountInfoFromIntent(Intent thisIntent) {
		SimpleLog.debugLog("SMBAuthActivity", "getAccountInfoFromIntent In");
		SmbAccountInfo smbAccountInfo = null;

		if (thisIntent != null) {
			String smbAddress = thisIntent.getStringExtra("extra_account_authparam");
			if (smbAddress != null) {
				// -1 marks an account that is never stored.
				smbAccountInfo = new SmbAccountInfo(-1, verificationTag, verificationTag, smbAddress);
			}
		}

		SimpleLog.debugLog("SMBAuthActivity", "getAccountInfoFromIntent Out");
		return smbAccountInfo;
	}



	/**
	 * Sets up verification process for given SMB account info.
	 */
	private void verifyAccountInfo() {
		SimpleLog.debugLog("SMBAuthActivity", "verifyAccountInfo In");
		startProgressDialog();

		StorageModuleFactory moduleFactory = StorageModuleFactory.getInstance();
		if(moduleFactory != null) {
			SmbStorage smbStorage = (SmbStorage) moduleFactory.createStorageModule(accountInfo, this);
			if(smbStorage != null) {
				try {
					smbConnection = smbStorage.getFolder();
					verificationThread = new VerificationThread();
					if (verificationThread != null) {
						verificationThread.start();
					}
				} catch (KMAppException e) {
					e.printStackTrace();
					stopProgressDialog();
					// Creation failure ends the activity with result code 1 without starting the
					// thread.
					finishWithResult(false);
				}
			}
		}
		SimpleLog.debugLog("SMBAuthActivity", "verifyAccountInfo Out");
	}

	
	/**
	 * Finishes the activity with Activity.RESULT_OK to return the received Intent back
	 * to the parent activity, or with result code 1.
	 * @param resultOK Indicates the desired result value.
	 */
	void finishWithResult(boolean resultOK) {
		if (resultOK) {
			// The launching Intent is returned as data because the caller treats a null Intent as
			// failure.
			setResult(Activity.RESULT_OK, getIntent());
		}
		else {
			setResult(1, getIntent());
		}
		finish();
	}


	/**
	 * Shows a progress bar screen to indicate the progress of verification thread which is running.
	 */
	private void startProgressDialog() {
		SimpleLog.debugLog("SMBAuthActivity", "startProgressDialog In");
		// Guards against stacking a second dialog when verification restarts.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);

			Resources resources = this.getResources();
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(resources.getString(R.string.auth_progress_dlg_message));

			progressDialog.setButton(resources.getString(R.string.onetap_cancel),
							new SMBAuthCancelListener(this));
			progressDialog.setOnKeyListener(new SMBAuthKeyListener(this));
			// Only the cancel button or the key listener can close it.
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.show();
		}
		SimpleLog.debugLog("SMBAuthActivity", "startProgressDialog Out");
	}


	/**
	 * Removes progress bar screen by dismissing it.
	 */
	private void stopProgressDialog() {
		SimpleLog.debugLog("SMBAuthActivity", "stopProgressDialog In");
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		SimpleLog.debugLog("SMBAuthActivity", "stopProgressDialog Out");
	}
}
