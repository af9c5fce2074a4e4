/*
 * Runs the POP3 screens against GreenMail holding three mails. openList stores a POP account with
 * a chosen delete-on-server setting and opens MailListAndBodyActivity. open taps a row and builds
 * the MailBodyActivity the list asked to start. deleteShown confirms the delete dialog and waits
 * for the body screen to finish. The tests check ordering, opening, a sender search, and whether a
 * delete reaches the server.
 */
package eu.sellalin.ineoprint.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.MailAccount;
import eu.sellalin.ineoprint.ui.settings.mail.AccountDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** POP3: mail list, opening a mail, search in the local POP store, delete on the server as the account says. */
@RunWith(RobolectricTestRunner.class)
public class Pop3MailTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private GreenMail greenMail;

    @Before
    public void setUp() throws Exception {
        MailTestSupport.resetAccountDatabase();
        StorageFolders.getInstance().initializeTmpFolders(context);
        greenMail = MailTestSupport.startGreenMail();
        GreenMailUser bob = greenMail.getUserManager().getUser("bob");
        ImapMailTest.deliver(bob, ImapMailTest.plainMail("lunch", "at noon"));
        // Only the invoice mail comes from billing, so a search for that word matches it alone.
        ImapMailTest.deliver(bob, ImapMailTest.plainMail("invoice", "please pay").replace("alice@localhost", "billing@localhost"));
        ImapMailTest.deliver(bob, ImapMailTest.plainMail("minutes", "of the meeting"));
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    private MailListAndBodyActivity openList(int deleteOnServer) throws Exception {
        MailAccount account = new MailAccount(0, 1, "", "bob", "secret", false, true, "127.0.0.1",
                greenMail.getPop3().getPort(), 0, deleteOnServer);
        long id = AccountDatabase.getInstance(context).insertAccount(account);
        Intent intent = new Intent(context, MailListAndBodyActivity.class).putExtra("detail_id", id)
                .putExtra("detail_server_name", "127.0.0.1").putExtra("detail_user", "bob")
                .putExtra("detail_pw", "secret").putExtra("detail_protocol", 1)
                .putExtra("detail_port", greenMail.getPop3().getPort());
        final MailListAndBodyActivity a = Robolectric.buildActivity(MailListAndBodyActivity.class, intent).setup().get();
        // The list counts as ready only when the adapter reports four rows for the three delivered
        // mails; a smaller count means loading has not finished.
        MailTestSupport.waitFor(() -> ImapMailTest.list(a).getAdapter() != null && ImapMailTest.list(a).getAdapter().getCount() == 4);
        return a;
    }

    private MailBodyActivity open(MailListAndBodyActivity a, int position) throws Exception {
        ImapMailTest.list(a).performItemClick(null, position, position);
        // The list starts the body screen for a result. Robolectric does not launch it, so its
        // intent is taken from the shadow and the activity is built here.
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        final MailBodyActivity body = Robolectric.buildActivity(MailBodyActivity.class, open).setup().get();
        MailTestSupport.waitFor(() -> body.mailBody != null);
        return body;
    }

    private void deleteShown(final MailBodyActivity body) throws Exception {
        body.deleteMail();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MailTestSupport.waitFor(body::isFinishing);
        // The finished body screen must report result code 10 to the list.
        assertEquals(10, shadowOf(body).getResultCode());
    }

    @Test
    public void listOpenSearchAndDeleteOnTheServer() throws Exception {
        final MailListAndBodyActivity a = openList(1);
        // Newest first: minutes, delivered last, is row 0, so position 1 is invoice.
        assertEquals("minutes", ImapMailTest.row(a, 0).subject);

        MailBodyActivity body = open(a, 1);
        assertEquals("invoice", body.mailBody.subject);
        assertTrue(body.mailBody.bodyParts.get(0).content.contains("please pay"));

        // searchMode is static and set before the dialog opens. With 1 the term is matched against
        // the sender, since billing appears only in a From header.
        MailListAndBodyActivity.searchMode = 1;
        a.showSearchDialog();
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) search.findViewById(R.id.mail_search_dlg_edit)).setText("billing");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One matching mail gives two rows, the same one-extra count as four rows for three mails.
        MailTestSupport.waitFor(() -> ImapMailTest.list(a).getAdapter().getCount() == 2);
        assertEquals("invoice", ImapMailTest.row(a, 0).subject);

        // The body screen opened before the search is still running and is the one deleted.
        deleteShown(body);
        // Delete on server was 1, so the server drops from three messages to two.
        assertEquals(2, greenMail.getReceivedMessages().length);
    }

    @Test
    public void deleteKeepsTheMailOnTheServerWhenTheAccountSaysSo() throws Exception {
        MailListAndBodyActivity a = openList(0);
        deleteShown(open(a, 0));
        // With 0 the server keeps all three mails, while the local POP store drops the deleted one
        // and two rows remain.
        assertEquals(3, greenMail.getReceivedMessages().length);
        assertEquals(2, new Pop3MessageDatabase(context).query("SELECT * FROM mail ORDER BY mid DESC").size());
    }
}
