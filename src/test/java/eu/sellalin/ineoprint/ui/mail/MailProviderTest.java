/*
 * Exercises the three mail back ends directly, without screens. ImapMailService and Pop3MailAccess
 * run against GreenMail holding five notes, and ExchangeMail runs against EwsReplacementServer.
 * Each test logs in, lists folders or counts messages, fetches a page, searches for the word
 * budget, reads and deletes. A wrong password must then raise a PageMobileException carrying a
 * protocol-specific message resource.
 */
package eu.sellalin.ineoprint.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.PageMobileException;

import ews.EwsReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the mail list rests on: folder names, page ranges, search, delete and refusals of each protocol. */
@RunWith(RobolectricTestRunner.class)
public class MailProviderTest {

    private GreenMail greenMail;
    private GreenMailUser bob;

    @Before
    public void setUp() throws Throwable {
        greenMail = MailTestSupport.startGreenMail();
        bob = greenMail.getUserManager().getUser("bob");
        // Delivers five messages, note 1 to note 5, in that order. Only note 2 has the body
        // budget, so a body search finds exactly one.
        for (int i = 1; i <= 5; i++) {
            ImapMailTest.deliver(bob, ImapMailTest.plainMail("note " + i, i == 2 ? "budget" : "plain"));
        }
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /**
     * The third argument goes into userName, which is where the password is read; passing wrong
     * therefore makes login fail.
     */
    private PsMailAccount account(String protocol, int port, String password) {
        PsMailAccount account = new PsMailAccount();
        account.address = "127.0.0.1";
        account.server = "bob";
        account.userName = password;
        account.password = protocol;
        account.port = port;
        account.authType = "0";
        return account;
    }

    @Test
    public void imapFolderNamesPagesSearchAndDelete() throws Throwable {
        // A non-ASCII folder name: IMAP sends folder names in modified UTF-7, so the listing must
        // decode it back to this display name.
        greenMail.getManagers().getImapHostManager().createMailbox(bob, "Entwürfe");
        ImapMailService imap = new ImapMailService(account("IMAP", greenMail.getImap().getPort(), "secret"));
        assertTrue(imap.login());
        List<String> shown = new ArrayList<String>();
        for (MailFolder f : imap.listFolders()) {
            shown.add(f.displayName);
        }
        // The assertion message prints every listed name when this one is missing.
        assertTrue(shown.toString(), shown.contains("Entwürfe"));

        assertEquals(5, imap.getMessageCount("INBOX"));
        // 4 and 5 bound an inclusive range of message numbers. This gives two messages, note 4
        // then note 5, oldest first.
        ArrayList<MailMessage> page = imap.fetchMessages("INBOX", 4, 5);
        assertEquals(2, page.size());
        assertEquals("note 4", page.get(0).subject);
        assertEquals(5, page.get(1).mid);

        // Criteria are given as key and value strings; BODY budget matches only note 2.
        List<String> uids = imap.searchUids("INBOX", new String[] {"BODY", "budget"});
        assertEquals(1, uids.size());
        // 0 and 1 bound the page taken from the found uids, here the single hit.
        MailMessage found = imap.searchMessages("INBOX", uids, 0, 1).get(0);
        assertEquals("note 2", found.subject);
        assertTrue(imap.deleteMessage(found.uid));
        // Deleting by UID takes effect within the session, so the count drops from 5 to 4 without
        // reconnecting.
        assertEquals(4, imap.getMessageCount("INBOX"));
        imap.logout();

        // A fresh service with a wrong password must fail in login by throwing; fail is reached
        // only if login returns.
        try {
            new ImapMailService(account("IMAP", greenMail.getImap().getPort(), "wrong")).login();
            fail();
        } catch (PageMobileException e) {
            assertEquals(R.string.common_err_mailaddr_login_fail_recovery, e.getMessageResID());
        }
    }

    @Test
    public void popReadsNumberedMailsAndDeletesByNumber() throws Throwable {
        // POP has a single mailbox, so the folder argument is null in every call below.
        Pop3MailAccess pop = new Pop3MailAccess(account("POP", greenMail.getPop3().getPort(), "secret"));
        assertTrue(pop.login());
        assertEquals(5, pop.getMessageCount(null));
        // The range 1 to 5 covers all messages in delivery order: index 0 is note 1 and index 4
        // has mid 5.
        ArrayList<MailMessage> list = pop.fetchMessages(null, 1, 5);
        assertEquals("note 1", list.get(0).subject);
        assertEquals(5, list.get(4).mid);
        // Fetching number 2 downloads the whole message, so its body text can be searched.
        MailMessage whole = pop.fetchMessage(null, 2);
        assertTrue(whole.bodyParts.get(0).content.contains("budget"));
        assertTrue(pop.deleteMessage("1"));
        pop.logout();
        // POP3 removes messages marked for deletion only when the session ends, so the server
        // count is read after logout.
        assertEquals(4, greenMail.getReceivedMessages().length);
    }

    @Test
    public void exchangeListsSearchesReadsAndDeletes() throws Throwable {
        EwsReplacementServer server = new EwsReplacementServer("alice", "pw1");
        // start returns the endpoint URL that the account points at through ewsUrl.
        String url = server.start();
        try {
            // Archive is created under the inbox, which is why the folder list shows it indented
            // by a tab.
            EwsReplacementServer.Folder archive = server.addFolder(EwsReplacementServer.INBOX_ID, "Archive");
            server.addMail(EwsReplacementServer.INBOX_ID, ImapMailTest.plainMail("first", "plain"));
            EwsReplacementServer.Item second = server.addMail(EwsReplacementServer.INBOX_ID, ImapMailTest.plainMail("second", "budget"));
            server.addMail(archive.id, ImapMailTest.plainMail("old", "plain"));

            PsMailAccount account = new PsMailAccount();
            account.server = "alice@example.com";
            account.userName = "pw1";
            account.password = "MSEXCHANGE";
            // No host or port is set: ExchangeMail reaches the server through ewsUrl, with login
            // and password in server and userName.
            account.ewsUrl = url;
            ExchangeMail ews = new ExchangeMail(account);
            assertTrue(ews.login());
            ArrayList<MailFolder> folders = ews.listFolders();
            assertEquals("Inbox", folders.get(0).displayName);
            assertEquals("\tArchive", folders.get(1).displayName);

            // Only the current folder, the inbox, is counted: two mails, not the archived one.
            assertEquals(2, ews.getMessageCount(null));
            // With 25 and 0 the whole inbox comes back newest first, the reverse of the IMAP and
            // POP order.
            ArrayList<MailMessage> list = ews.fetchMessages(null, 25, 0);
            assertEquals("second", list.get(0).subject);
            assertEquals(second.id, list.get(0).uid);
            // setMessageFlag with a folder's id and changeKey selects the folder that later calls
            // with a null folder work on. After switching to archive, the same fetch returns old.
            ews.setMessageFlag(folders.get(0).id, folders.get(0).changeKey);
            assertEquals(1, ews.searchMessagesByTerms(null, new String[] {"BODY", "budget"}, 25, 0).size());

            ews.setMessageFlag(archive.id, archive.changeKey);
            assertEquals("old", ews.fetchMessages(null, 25, 0).get(0).subject);

            // Reading the body needs the item's changeKey as well as its id, and the server then
            // marks the item read.
            MailMessage read = ews.fetchMessageBody(second.id, second.changeKey);
            assertTrue(read.bodyParts.get(0).content.contains("budget"));
            assertTrue(server.find(second.id).read);
            assertTrue(ews.deleteMessage(second.id));
            // Deleting the same id again returns false rather than throwing.
            assertFalse(ews.deleteMessage(second.id));

            // Changing userName on the shared account object is enough, because the same
            // ExchangeMail instance reads it on the next login.
            account.userName = "wrong";
            try {
                ews.login();
                fail();
            } catch (PageMobileException e) {
                assertEquals(R.string.common_err_mailaddr_exchange_login_fail_recovery, e.getMessageResID());
            }
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
