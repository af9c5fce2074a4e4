/*
 * Hosts the OAuth account editor as a full-screen activity, which MailSettingActivity starts on
 * phones with request code 1. It reads the mode, protocol and mId extras and looks up the stored
 * account, whose presence decides between create and edit. For protocol 4 it places a
 * GmailAccountEditFragment in a FrameLayout that uses the same container id as the tablet side
 * pane. onFinished returns isRefresh with RESULT_OK, which the caller stores as its saved flag.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.MailAccount;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;
import eu.sellalin.ineoprint.ui.settings.mail.OauthAccountEditFragment.EditMode;

public class OauthAccountEdit extends PSMFragmentActivity {

    Context context;

    int         protocol;       // protocol
    EditMode    editMode;       // mode; add, edit account
    long        accountId;      // account id
    boolean     isDefault;      // default
    String      accountName;    // user name
    OauthAccountEditFragment  oauthFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // get settings
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The default 1 means create and any other value means edit. The account lookup below
            // overwrites this choice.
            int mode = extras.getInt("mode", 1);
            editMode = (mode == 1) ? EditMode.CREATE_ACCOUNT : EditMode.EDIT_ACCOUNT;
        }
        if (extras != null) {
            protocol = extras.getInt("protocol");
        }
        if (extras != null) {
            // getLong gives 0 when the extra is absent, and the lookup below treats that id like
            // any other.
            accountId = extras.getLong("mId");
        }

        // make contents view
        FrameLayout root = new FrameLayout(this);
        // The same id the tablet pane uses, so the fragment's replace call works in both hosts.
        root.setId(R.id.setting_mail_account_container);
        setContentView(root);

        // set OauthAccountEditFragment
        MailAccount account = AccountDatabase.getInstance(context).getAccount(accountId);
        // The stored account decides the mode: none found means create. The default flag comes
        // from its default_account flag.
        if (account == null) {
            editMode = EditMode.CREATE_ACCOUNT;
        } else {
            editMode = EditMode.EDIT_ACCOUNT;
            isDefault = account.isDefaultAccount();
            accountName = account.getUserName();
        }

        // Any other protocol value adds no fragment to the container.
        if (protocol == 4) {
            oauthFragment = new GmailAccountEditFragment(context).createCopy(editMode, isDefault, accountName, account, accountId, protocol);

            FragmentTransaction fft = getFragmentManager().beginTransaction();
            fft.replace(R.id.setting_mail_account_container, oauthFragment);
            fft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent intent = new Intent(this, KMLauncherActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
        }
        return result;
    }

    /**
     * Sets RESULT_OK with isRefresh and finishes. MailSettingActivity reads isRefresh only for
     * request code 1.
     */
    protected void onFinished(boolean isRefresh) {
        Intent i = new Intent();
        i.putExtra("isRefresh", isRefresh);
        setResult(Activity.RESULT_OK, i);
        finish();
    }
}
