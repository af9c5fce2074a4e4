/*
 * Screen that lists the stored mail accounts and opens a selected one. onCreate builds a frame
 * layout, places the account list inside its body frame, loads every account from AccountDatabase,
 * and binds them through AccountAdapter. The item click listener is given this activity.
 * openAccount turns a row position into intent extras for MailListAndBodyActivity. The adapter and
 * openAccount read the same list instance, so a position names the same account in both.
 */
package eu.sellalin.ineoprint.ui.mail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.MailAccount;
import eu.sellalin.ineoprint.ui.common.PSMActivity;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;
import eu.sellalin.ineoprint.ui.settings.mail.AccountDatabase;
import eu.sellalin.ineoprint.ui.log.SimpleLog;

import java.util.ArrayList;

public class MailAccountActivity extends PSMActivity {

	/**
	 * コンテキスト
	 */
	private Context context = null;

	/**
	 * インフレーター
	 */
	private LayoutInflater layoutInflater = null;

	/**
	 * メールアカウント配列
	 */
	private ArrayList<MailAccount> accounts = null;
	
	/**
	 * リストビュー
	 */
	private ListView listView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // View生成
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The frame is inflated with no parent and becomes the root passed to setContentView
        // below; the account list is added into its body FrameLayout before that call.
        ViewGroup specificRoot = (ViewGroup) inflater.inflate(R.layout.bookmark_body, null);

        FrameLayout bodyLayout = (FrameLayout) specificRoot.findViewById(R.id.body);
        ImageView parentLayout = (ImageView) specificRoot.findViewById(R.id.parentlayout);
        // The background image view is optional in the frame layout; without it, setting the
        // background is skipped.
        if (parentLayout != null) parentLayout.setBackgroundResource(R.drawable.background);
        
        // 個別bodyレイアウトinflate(フレームの中身)
        LayoutInflater inflate = LayoutInflater.from(this);
        View createView = inflate.inflate(R.layout.mail_account_list, null);

        bodyLayout.addView(createView);
        setContentView(specificRoot);
		
		this.context = this.getApplicationContext();
		this.layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This same ArrayList is handed to the adapter below, which keeps it as its own accounts
		// field, so adapter rows and openAccount indexes line up.
		this.accounts = AccountDatabase.getInstance(this.context)
				.getAllAccounts();
		
		listView = (ListView) this.findViewById(R.id.mail_account_list_view);
		accountAdapter = new AccountAdapter(this, R.layout.mail_select_account,
				this.accounts);
		listView.setAdapter(this.accountAdapter);
		listView.setOnItemClickListener(new MailAccountItemClickListener(this));
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		SimpleLog.debugLog("MailAccountActivity",
				"onOptionsItemSelected In");
		switch (item.getItemId()) {
		// The action bar home item returns to the launcher; CLEAR_TOP together with SINGLE_TOP
		// reuses an existing launcher instance and finishes the activities above it instead of
		// stacking a new one.
		case android.R.id.home:
			Intent intent = new Intent(this, KMLauncherActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			this.startActivity(intent);
			return true;
		}
		// This line is reached only for items other than home, so the Out log line is written on
		// this path alone.
		SimpleLog.debugLog("MailAccountActivity",
				"onOptionsItemSelected Out End");
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * メールアカウントリストアダプタ
	 */
	protected AccountAdapter accountAdapter;

    /**
     * Row adapter that shows each account's user name in a mail_select_account row.
     */
    private class AccountAdapter extends ArrayAdapter<MailAccount> {

        private LayoutInflater inflater;

        private ArrayList<MailAccount> accounts;

        public AccountAdapter(Context context, int textViewResourceId,
                ArrayList<MailAccount> accounts) {
            super(context, textViewResourceId, accounts);
            this.accounts = accounts;
            this.inflater = (LayoutInflater) context
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row supplied by the ListView is reused; a fresh row is inflated only when
            // none is supplied.
            if (view == null) {
                view = this.inflater.inflate(R.layout.mail_select_account,
                        null);
            }
            MailAccount account = this.accounts.get(position);
            // Only a non-null entry fills the title and sets the row background to transparent.
            if (account != null) {
                TextView title = (TextView) view
                        .findViewById(R.id.mail_account_text_view);
                if (title != null) {
                    title.setText(account.getUserName());
                }
                view.setBackgroundColor(Color.TRANSPARENT);
            }
            return view;
        }
    }

	/**
	 * position indexes this.accounts directly and must be within its size, because ArrayList.get
	 * throws otherwise; a null entry starts nothing.
	 */
	final void openAccount(int position) {
		MailAccount account = this.accounts.get(position);
		if (account != null) {
			Intent intent = new Intent(this, MailListAndBodyActivity.class);
			// Each extra takes a getter's value under the detail_ key shown, and the receiving
			// screen must read the same keys; for example, detail_protocol carries getAccountId()
			// and detail_security carries getProtocolVersion().
			intent.putExtra("detail_id",
					account.getRecordId());
			intent.putExtra("detail_server_name",
					account.getMailAddress());
			intent.putExtra("detail_user",
					account.getUserName());
			intent.putExtra("detail_adress",
					account.getServerHost());
			intent.putExtra("detail_pw",
					account.getPassword());
			intent.putExtra("detail_protocol",
					account.getAccountId());
			intent.putExtra("detail_port",
					account.getPort());
			intent.putExtra("detail_security",
					account.getProtocolVersion());
			intent.putExtra("detail_imap_prefix",
					account.getFolder());
			intent.putExtra(
					"detail_ews_domain",
					account.getSecondaryUser());
			intent.putExtra(
					"detail_ews_url",
					account.getSecondaryHost());
			this.startActivity(intent);
		}
	}
	
}
