/*
 * Checks the account picker end to end. Two accounts are stored in the account database and the
 * picker is built with Robolectric. A tap on the first list row must start MailListAndBodyActivity
 * with that row's id and connection settings. The account read back from the started intent shows
 * how the fields are filled: address holds the host, server the login, password the protocol name
 * and port the port.
 */
package eu.sellalin.ineoprint.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.MailAccount;
import eu.sellalin.ineoprint.ui.settings.mail.AccountDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The account picker lists the stored accounts and opens the chosen one's mail list. */
@RunWith(RobolectricTestRunner.class)
public class MailAccountActivityTest {

    @Test
    public void chosenAccountIsOpenedWithItsSettings() throws Exception {
        // The database is a process-wide singleton, so it is dropped first; otherwise accounts
        // left by earlier tests would raise the row count above 2.
        MailTestSupport.resetAccountDatabase();
        Context context = ApplicationProvider.getApplicationContext();
        AccountDatabase db = AccountDatabase.getInstance(context);
        db.insertAccount(new MailAccount(0, 0, "", "bob", "secret", false, true, "127.0.0.1", 1143, 0, "INBOX"));
        // This account is inserted last and so is listed at position 0. Its id is the one the
        // started intent must carry, and the 1 in second position is what later reads back as the
        // protocol name POP.
        long popId = db.insertAccount(new MailAccount(0, 1, "", "carol", "pw", false, true, "127.0.0.2", 1110, 0, 1));

        MailAccountActivity picker = Robolectric.buildActivity(MailAccountActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.mail_account_list_view);
        assertEquals(2, list.getAdapter().getCount());
        // newest account first
        list.performItemClick(list.getChildAt(0), 0, 0);

        Intent opened = shadowOf(picker).getNextStartedActivity();
        assertEquals(MailListAndBodyActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(popId, opened.getLongExtra("detail_id", 0));
        // accountFromIntent rebuilds the account from the intent's extras alone. These checks
        // therefore prove the picker copied the tapped account's settings and not the other
        // account's.
        PsMailAccount account = MailListAndBodyActivity.accountFromIntent(opened);
        assertEquals("127.0.0.2", account.address);
        assertEquals("carol", account.server);
        assertEquals("POP", account.password);
        assertEquals(1110, account.port);
    }
}
