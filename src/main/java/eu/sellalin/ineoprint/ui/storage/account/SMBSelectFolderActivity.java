/*
 * Opens the shared document browser in SMB mode as a folder picker for the account edit screen,
 * which starts it with request code 105 and reads the chosen path back.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import android.content.Intent;
import android.os.Bundle;

import eu.sellalin.ineoprint.ui.log.SimpleLog;
import eu.sellalin.ineoprint.ui.mydocument.FinderController;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity;

/**
 * Class for SMB folder selection that uses MyDocumentActivity and FinderController.
 *
 */
public class SMBSelectFolderActivity extends MyDocumentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SimpleLog.debugLog("SMBSelectFolderActivity", "onCreate In");
		// finderType is set before super.onCreate so the value is already in place while the base
		// class creates the screen.
		finderType = FinderController.FinderType.FINDER_SMB;

		super.onCreate(savedInstanceState);
		SimpleLog.debugLog("SMBSelectFolderActivity", "onCreate Out End");
		return;
	}

	@Override
	protected void onPause() {
		SimpleLog.debugLog("SMBSelectFolderActivity", "onPause In");
		super.onPause();
		SimpleLog.debugLog("SMBSelectFolderActivity", "onPause Out End");
		return;
	}


	@Override
	protected void onResume() {
		SimpleLog.debugLog("SMBSelectFolderActivity", "onResume In");
		super.onResume();
		SimpleLog.debugLog("SMBSelectFolderActivity", "onResume Out End");
		return;
	}


	/**
	 * Returns the SMB account display name passed in the launching Intent, or null.
	 */
	public String readIntentExtras() {
		// The key matches the one SMBAccountEditFragment fills in its folder-tree intent, and it
		// is present only when that screen's name field gives non-null text.
		SimpleLog.debugLog("SMBSelectFolderActivity", "getAccountDisplayName In");
		String accountDisplayName = null;
		Intent intent = getIntent();

		if (intent != null) {
			accountDisplayName = intent.getStringExtra("smb_account_display_name");
		}

		SimpleLog.debugLog("SMBSelectFolderActivity", "getAccountDisplayName Out End");
		return accountDisplayName;
	}
}
