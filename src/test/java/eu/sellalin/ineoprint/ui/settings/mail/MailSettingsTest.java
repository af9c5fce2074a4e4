/*
 * Drives the mail account editor and the mail settings list against local servers: GreenMail
 * serves IMAP and POP3, and EwsReplacementServer stands in for Exchange. Each test starts with an
 * emptied account database and a fresh GreenMail, then fills the editor's fields, presses OK and
 * waits until the activity finishes or shows a dialog. It then reads the stored result through
 * AccountDatabase. The account check runs in the background, so waits use MailTestSupport.waitFor
 * rather than a single looper idle.
 */
package eu.sellalin.ineoprint.ui.settings.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;

import com.icegreen.greenmail.util.GreenMail;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.common.MailAccount;
import eu.sellalin.ineoprint.ui.mail.MailTestSupport;

import ews.EwsReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Mail settings: adding POP, IMAP and Exchange accounts (checked against the local servers), refusals, default, delete, history. */
@RunWith(RobolectricTestRunner.class)
public class MailSettingsTest {

    /**
     * One GreenMail per test, started in setUp and stopped in tearDown, so its ports are freed
     * between tests.
     */
    private GreenMail greenMail;
    private final Context context = ApplicationProvider.getApplicationContext();

    @Before
    public void setUp() throws Exception {
        // The account database is reset before anything else, so the size and isEmpty checks only
        // count accounts made by the current test.
        MailTestSupport.resetAccountDatabase();
        greenMail = MailTestSupport.startGreenMail();
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /**
     * Opens a new editor with index -1 and mId 0. The test passes mode and protocol as raw
     * numbers, and the protocol value is the one later read back as getAccountId.
     */
    private AccountSettingActivity editor(int mode, int protocol) {
        Intent intent = new Intent(context, AccountSettingActivity.class)
                .putExtra("mode", mode).putExtra("index", -1).putExtra("protocol", protocol).putExtra("mId", 0L);
        return Robolectric.buildActivity(AccountSettingActivity.class, intent).setup().get();
    }

    private static void type(AccountSettingActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void ok(AccountSettingActivity a) {
        a.findViewById(R.id.settings_mail_account_button_layout_ok).performClick();
    }

    /**
     * Returns null when no dialog has been shown yet, so a waitFor on this message keeps polling
     * instead of failing on null.
     */
    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns the CharSequence message into a String, so equals can compare it
        // with a resource string.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private List<MailAccount> accounts() {
        return AccountDatabase.getInstance(context).getAllAccounts();
    }

    @Test
    public void imapAccountIsCheckedWithTheServerAndStored() throws Exception {
        // Protocol 0 is expected back as account id 0 in the assertions below.
        final AccountSettingActivity a = editor(4, 0);
        type(a, R.id.settings_account_user_edittext_value, "bob");
        type(a, R.id.settings_account_password_edittext_value, "secret");
        type(a, R.id.settings_account_imapserver_edittext_value, "127.0.0.1");
        // The port is read from the running GreenMail because it can differ between runs, and the
        // login check has to reach that server.
        type(a, R.id.settings_account_port_edittext_value, String.valueOf(greenMail.getImap().getPort()));
        ((CheckBox) a.findViewById(R.id.settings_account_default_checkbox_value)).setChecked(true);
        ok(a);
        // OK starts the server check in the background; the editor only finishes once the account
        // has been accepted and stored.
        MailTestSupport.waitFor(a::isFinishing);

        List<MailAccount> stored = accounts();
        assertEquals(1, stored.size());
        MailAccount account = stored.get(0);
        assertEquals(0, account.getAccountId());
        assertEquals("bob", account.getUserName());
        // The server host typed into the IMAP field is what getMailAddress returns for this
        // account.
        assertEquals("127.0.0.1", account.getMailAddress());
        assertEquals(greenMail.getImap().getPort(), account.getPort());
        // The checked default box makes this record the default, so the default's record id
        // matches the stored one.
        assertEquals(account.getRecordId(), AccountDatabase.getInstance(context).getDefaultAccount().getRecordId());
    }

    @Test
    public void popAndExchangeAccountsAreCheckedWithTheirServers() throws Exception {
        AccountSettingActivity pop = editor(2, 1);
        type(pop, R.id.settings_account_user_edittext_value, "bob");
        type(pop, R.id.settings_account_password_edittext_value, "secret");
        type(pop, R.id.settings_account_popserver_edittext_value, "127.0.0.1");
        type(pop, R.id.settings_account_port_edittext_value, String.valueOf(greenMail.getPop3().getPort()));
        ((Spinner) pop.findViewById(R.id.settings_account_popdel_list_array_string_list)).setSelection(1);
        ok(pop);
        MailTestSupport.waitFor(pop::isFinishing);

        // The replacement EWS server accepts only these credentials. It is stopped in finally, so
        // a failed wait cannot leave it running for later tests.
        EwsReplacementServer ews = new EwsReplacementServer("alice", "pw1");
        String url = ews.start();
        try {
            AccountSettingActivity exchange = editor(5, 3);
            type(exchange, R.id.settings_account_user_edittext_value, "alice@example.com");
            type(exchange, R.id.settings_account_password_edittext_value, "pw1");
            type(exchange, R.id.settings_account_ews_url_edittext_value, url);
            ok(exchange);
            MailTestSupport.waitFor(exchange::isFinishing);
        } finally {
            ews.stop();
        }

        List<MailAccount> stored = accounts();
        assertEquals(2, stored.size());
        // The database order of the two accounts is not relied on. Each one is picked by its
        // account id, which equals the protocol passed to the editor (1 for POP, 3 for Exchange).
        MailAccount popAccount = stored.get(0).getAccountId() == 1 ? stored.get(0) : stored.get(1);
        MailAccount exchangeAccount = stored.get(0).getAccountId() == 3 ? stored.get(0) : stored.get(1);
        assertEquals("bob", popAccount.getUserName());
        assertTrue(AccountDatabase.getInstance(context).isDeleteOnServer(popAccount.getRecordId()));
        // The EWS URL typed into the editor is stored as the account's secondary host.
        assertEquals(url, exchangeAccount.getSecondaryHost());
    }

    @Test
    public void wrongPasswordAndMissingAddressAreRefused() throws Exception {
        final AccountSettingActivity imap = editor(4, 0);
        type(imap, R.id.settings_account_user_edittext_value, "bob");
        type(imap, R.id.settings_account_password_edittext_value, "wrong");
        type(imap, R.id.settings_account_imapserver_edittext_value, "127.0.0.1");
        type(imap, R.id.settings_account_port_edittext_value, String.valueOf(greenMail.getImap().getPort()));
        ok(imap);
        // A wrong password gets past the field checks and fails at the server login. So the test
        // waits for the recovery message dialog, not for the activity to finish.
        final String refused = context.getString(R.string.common_err_mail_login_fail_recovery);
        MailTestSupport.waitFor(() -> refused.equals(latestDialogMessage()));
        // A refused login leaves the editor open, so the user can correct the entry.
        assertFalse(imap.isFinishing());

        // This editor gets only a password. The missing mail address is refused straight away,
        // without a server call, so the dialog is checked with no wait.
        AccountSettingActivity pop = editor(1, 1);
        type(pop, R.id.settings_account_password_edittext_value, "secret");
        ok(pop);
        assertEquals(String.format(context.getString(R.string.common_err_mail_not_entered_msg),
                context.getString(R.string.settings_email_mail_address)), latestDialogMessage());
        // Neither refusal may store anything.
        assertTrue(accounts().isEmpty());
    }

    @Test
    public void accountIsDeletedAfterConfirmationAndHistoryCountIsSaved() throws Exception {
        // Inserts the account directly, so the list screen has exactly one row without going
        // through the editor.
        AccountDatabase.getInstance(context).insertAccount(new MailAccount(0, 0, "", "bob", "secret",
                false, true, "127.0.0.1", 143, 0, ""));
        MailSettingActivity settings = Robolectric.buildActivity(MailSettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.mail_account_listview);
        assertEquals(1, list.getAdapter().getCount());

        // A long click on the first row starts the action mode that confirmDelete then uses.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        settings.confirmDelete(settings.actionMode);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The account is only removed after the confirmation's positive button, and that removal
        // is completed by the looper idle that follows.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(accounts().isEmpty());

        ((Spinner) settings.findViewById(R.id.settings_mail_list_array_string_list)).setSelection(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        settings.findViewById(R.id.settings_mail_button_layout_ok).performClick();
        assertEquals(3, AppPreferences.getInstance().getMailHistory(context));
        assertTrue(settings.isFinishing());
    }
}
