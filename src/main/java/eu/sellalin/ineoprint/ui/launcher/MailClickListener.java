/*
 * Opens the mail screen that matches the stored account state when clicked. With a default
 * account, that account's details are passed as intent extras to the list-and-body screen.
 * Otherwise the user is sent to set up a first account or to pick from the existing ones.
 */
package eu.sellalin.ineoprint.ui.launcher;

import android.content.Intent;
import android.view.View;

import eu.sellalin.ineoprint.ui.common.MailAccount;
import eu.sellalin.ineoprint.ui.mail.MailAccountActivity;
import eu.sellalin.ineoprint.ui.mail.MailListAndBodyActivity;
import eu.sellalin.ineoprint.ui.settings.mail.AccountDatabase;
import eu.sellalin.ineoprint.ui.settings.mail.MailSettingActivity;

class MailClickListener implements View.OnClickListener {
  
  KMLauncherActivity act = null;

  MailClickListener(KMLauncherActivity act) {
    this.act = act;
  }
  @Override
  public void onClick(View view) {
	
	AccountDatabase db = AccountDatabase.getInstance(act.getApplicationContext());

	MailAccount defaultAccount = db.getDefaultAccount();

	// The extras are keyed by plain string literals, so any key changed here must be changed where
	// the extras are read as well.
	if (defaultAccount != null) {
		Intent intent = new Intent(act, MailListAndBodyActivity.class);
		intent.putExtra("detail_id", defaultAccount.getRecordId());
		intent.putExtra("detail_server_name", defaultAccount.getMailAddress());
		intent.putExtra("detail_user", defaultAccount.getUserName());
		intent.putExtra("detail_pw", defaultAccount.getPassword());
		intent.putExtra("detail_protocol", defaultAccount.getAccountId());
		intent.putExtra("detail_security", defaultAccount.getProtocolVersion());
		intent.putExtra("detail_imap_prefix", defaultAccount.getFolder());
		intent.putExtra("detail_adress", defaultAccount.getServerHost());
		intent.putExtra("detail_ews_domain", defaultAccount.getSecondaryUser());
		intent.putExtra("detail_ews_url", defaultAccount.getSecondaryHost());
		intent.putExtra("detail_port", defaultAccount.getPort());
		act.startActivity(intent);
	}else {
		// No default account is set: an empty account store leads to the settings screen to create
		// one, while existing accounts lead to the account list.
		if (db.getAllAccounts().size() == 0) {
			Intent intent = new Intent(act, MailSettingActivity.class);
			// Started for a result with request code 2, so the outcome is delivered to the
			// launcher activity's onActivityResult under that code.
			act.startActivityForResult(intent, 2);
		}else {
			Intent intent = new Intent(act, MailAccountActivity.class);
			act.startActivity(intent);
		}
	}
    
  }
}
