/*
 * Runs the mail list and body activities against a local EWS replacement server whose inbox holds
 * two plain mails and one subfolder. Before each test the account database is reset and the temp
 * folders are created. The server is stopped after each test. Server work finishes off the main
 * thread, so each step waits on a condition with MailTestSupport.waitFor instead of idling the
 * looper. The mail texts and the list and row helpers come from ImapMailTest.
 */
package eu.sellalin.ineoprint.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import eu.sellalin.ineoprint.common.StorageFolders;

import ews.EwsReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Exchange: folders, mail list, opening (marks read) and deleting a mail through the EWS replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeMailTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private EwsReplacementServer server;
    private String url;

    @Before
    public void setUp() throws Exception {
        MailTestSupport.resetAccountDatabase();
        StorageFolders.getInstance().initializeTmpFolders(context);
        server = new EwsReplacementServer("alice", "pw1");
        url = server.start();
        server.addFolder(EwsReplacementServer.INBOX_ID, "Projects");
        server.addMail(EwsReplacementServer.INBOX_ID, ImapMailTest.plainMail("older", "first one"));
        server.addMail(EwsReplacementServer.INBOX_ID, ImapMailTest.plainMail("newer", "second one"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listOpenAndDelete() throws Exception {
        // Only user, password, protocol and url are passed here. The IMAP test passes host and
        // port extras instead.
        Intent intent = new Intent(context, MailListAndBodyActivity.class)
                .putExtra("detail_user", "alice@example.com").putExtra("detail_pw", "pw1")
                .putExtra("detail_protocol", 3).putExtra("detail_ews_url", url);
        final MailListAndBodyActivity a = Robolectric.buildActivity(MailListAndBodyActivity.class, intent).setup().get();
        // The first screen lists folders. The subfolder's display name is indented with a leading
        // tab.
        MailTestSupport.waitFor(() -> ImapMailTest.list(a).getAdapter() != null && ImapMailTest.list(a).getAdapter().getCount() == 2);
        assertEquals("Inbox", ((MailFolder) ImapMailTest.list(a).getAdapter().getItem(0)).displayName);
        assertEquals("\tProjects", ((MailFolder) ImapMailTest.list(a).getAdapter().getItem(1)).displayName);

        // Tapping row 0 opens Inbox. The list then shows three rows for the two mails, with the
        // newest mail at row 0.
        ImapMailTest.list(a).performItemClick(null, 0, 0);
        MailTestSupport.waitFor(() -> ImapMailTest.list(a).getAdapter().getCount() == 3);
        MailMessage newest = ImapMailTest.row(a, 0);
        assertEquals("newer", newest.subject);

        ImapMailTest.list(a).performItemClick(null, 0, 0);
        // The body activity is started for a result and is then built by hand from the recorded
        // intent.
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        final MailBodyActivity body = Robolectric.buildActivity(MailBodyActivity.class, open).setup().get();
        MailTestSupport.waitFor(() -> body.mailBody != null);
        assertTrue(body.mailBody.bodyParts.get(0).content.contains("second one"));
        // Opening the body must also mark the mail as read on the server.
        assertTrue(server.find(newest.uid).read);

        body.deleteMail();
        // deleteMail first asks for confirmation. OK must delete the mail on the server and finish
        // the body activity, leaving one item in the inbox.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MailTestSupport.waitFor(body::isFinishing);
        assertNull(server.find(newest.uid));
        assertEquals(1, server.itemsIn(EwsReplacementServer.INBOX_ID).size());
    }
}
