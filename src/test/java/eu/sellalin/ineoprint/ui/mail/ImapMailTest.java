/*
 * Runs the mail activities against an in-process GreenMail server. Its inbox gets 26 plain notes
 * and one mail with a PDF attachment, and an extra Archive mailbox is created. plainMail and
 * mailWithAttachment build raw message text, which deliver parses into MimeMessages. list, row and
 * plainMail are package-level so the Exchange test reuses them. Server work finishes off the main
 * thread, so each step waits through MailTestSupport.waitFor on the list adapter or on activity
 * fields. openInbox is the common starting point for the tests that use it and ends with the first
 * page of mails loaded.
 */
package eu.sellalin.ineoprint.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;

import jakarta.mail.Flags;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Properties;

/** IMAP: folders, mail list with paging, opening mails one after another (body and attachment), search and delete. */
@RunWith(RobolectricTestRunner.class)
public class ImapMailTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private GreenMail greenMail;
    private GreenMailUser bob;

    static String plainMail(String subject, String body) {
        // The Message-ID is derived from the subject with spaces replaced by dots, so each
        // distinct subject gives a distinct id. Lines end in CRLF, and a blank line separates the
        // headers from the body.
        return "From: alice@localhost\r\nTo: bob@localhost\r\nSubject: " + subject
                + "\r\nDate: Mon, 14 Dec 2026 10:00:00 +0000\r\nMessage-ID: <" + subject.replace(' ', '.')
                + "@localhost>\r\nContent-Type: text/plain; charset=us-ascii\r\n\r\n" + body + "\r\n";
    }

    /**
     * The b1 boundary separates the text part from the attachment, and --b1-- closes the
     * multipart. The attachment is base64 of a short text that the body test later reads back from
     * the saved file.
     */
    static String mailWithAttachment(String subject) {
        return "From: alice@localhost\r\nTo: bob@localhost\r\nSubject: " + subject
                + "\r\nDate: Mon, 14 Dec 2026 11:00:00 +0000\r\nMessage-ID: <att@localhost>\r\nMIME-Version: 1.0\r\n"
                + "Content-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n--b1\r\n"
                + "Content-Type: text/plain; charset=us-ascii\r\n\r\nPlease print the report.\r\n--b1\r\n"
                + "Content-Type: application/pdf; name=\"report.pdf\"\r\n"
                + "Content-Disposition: attachment; filename=\"report.pdf\"\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n"
                + java.util.Base64.getEncoder().encodeToString("%PDF-1.4 report".getBytes(StandardCharsets.US_ASCII))
                + "\r\n--b1--\r\n";
    }

    static void deliver(GreenMailUser user, String raw) throws Exception {
        // The raw text is encoded as US-ASCII, which all these mails stay within, and parsed with
        // a Session built from empty properties.
        user.deliver(new MimeMessage(Session.getInstance(new Properties()),
                new ByteArrayInputStream(raw.getBytes(StandardCharsets.US_ASCII))));
    }

    @Before
    public void setUp() throws Exception {
        MailTestSupport.resetAccountDatabase();
        StorageFolders.getInstance().initializeTmpFolders(context);
        // MailProvider.inboxFolder is static, so it is set before each test to INBOX, the name the
        // inbox has on this server.
        MailProvider.inboxFolder = "INBOX";
        greenMail = MailTestSupport.startGreenMail();
        bob = greenMail.getUserManager().getUser("bob");
        greenMail.getManagers().getImapHostManager().createMailbox(bob, "Archive");
        // The 26 notes plus the attachment mail make 27 inbox messages. Only note 3 contains the
        // word budget, which the search test relies on.
        for (int i = 1; i <= 26; i++) {
            deliver(bob, plainMail("note " + i, i == 3 ? "the budget for spring" : "nothing special"));
        }
        deliver(bob, mailWithAttachment("quarterly report"));
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    /**
     * The port is read from the running server, so this intent is valid only after setUp has
     * started it.
     */
    private Intent accountIntent() {
        return new Intent(context, MailListAndBodyActivity.class)
                .putExtra("detail_server_name", "127.0.0.1").putExtra("detail_user", "bob")
                .putExtra("detail_pw", "secret").putExtra("detail_protocol", 0)
                .putExtra("detail_port", greenMail.getImap().getPort());
    }

    /** Opens the folder list and taps INBOX; returns the activity with its first page of mails. */
    private MailListAndBodyActivity openInbox() throws Exception {
        final MailListAndBodyActivity a = Robolectric.buildActivity(MailListAndBodyActivity.class, accountIntent()).setup().get();
        // The folder list has two rows. The position of INBOX is looked up by name rather than
        // assumed.
        MailTestSupport.waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == 2);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < 2; i++) {
            names.add(((MailFolder) list(a).getAdapter().getItem(i)).displayName);
        }
        assertTrue(names.contains("Archive"));
        int inbox = names.indexOf("INBOX");
        list(a).performItemClick(null, inbox, inbox);
        // The first page must hold 26 rows before the tests go on.
        MailTestSupport.waitFor(() -> list(a).getAdapter() != null && list(a).getAdapter().getCount() == 26);
        return a;
    }

    static ListView list(MailListAndBodyActivity a) {
        return (ListView) a.findViewById(R.id.mail_list_list);
    }

    static MailMessage row(MailListAndBodyActivity a, int position) {
        return (MailMessage) list(a).getAdapter().getItem(position);
    }

    @Test
    public void inboxPagesAndOpensAMailWithItsAttachment() throws Exception {
        final MailListAndBodyActivity a = openInbox();
        // The attachment mail was delivered last and is shown first, at row 0, with its attachment
        // field set to 1.
        assertEquals("quarterly report", row(a, 0).subject);
        assertEquals(1, row(a, 0).attachment);
        list(a).performItemClick(null, 25, 25);
        // Tapping row 25, the last one, loads more rows. The list grows to 28, with note 1, the
        // first delivered, at row 26.
        MailTestSupport.waitFor(() -> list(a).getAdapter().getCount() == 28);
        assertEquals("note 1", row(a, 26).subject);

        list(a).performItemClick(null, 0, 0);
        Intent open = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MailBodyActivity.class.getName(), open.getComponent().getClassName());
        final MailBodyActivity body = Robolectric.buildActivity(MailBodyActivity.class, open).setup().get();
        MailTestSupport.waitFor(() -> body.mailBody != null);

        assertEquals("quarterly report", body.mailBody.subject);
        assertEquals("report.pdf", body.fileNames.get(0));
        // Opening the body saves the attachment in the mail temp folder under its own file name.
        // Its content must equal the text encoded in mailWithAttachment.
        File saved = new File(StorageFolders.getInstance().getMailTempFolder(), "report.pdf");
        assertEquals("%PDF-1.4 report", new String(java.nio.file.Files.readAllBytes(saved.toPath()), StandardCharsets.US_ASCII));
        // Index 26 is the 27th and last delivered message, the attachment mail. Opening it must
        // have set SEEN on the server.
        MimeMessage onServer = greenMail.getManagers().getImapHostManager().getInbox(bob).getMessages().get(26).getMimeMessage();
        assertTrue(onServer.getFlags().contains(Flags.Flag.SEEN));
        // The local mail table row with the same uid must also have flag 1 after the mail is
        // opened.
        assertEquals(1, new MailDatabase(context).query("SELECT * FROM mail WHERE uid = '" + row(a, 0).uid + "'").get(0).flag);

        // back, then a second mail: its body is written beside the first one's
        body.finish();
        // Row 26, note 1, came from the second page. Opening it after the first body has finished
        // must show its own subject.
        list(a).performItemClick(null, 26, 26);
        final MailBodyActivity second = Robolectric.buildActivity(MailBodyActivity.class,
                shadowOf(a).getNextStartedActivityForResult().intent).setup().get();
        MailTestSupport.waitFor(() -> second.mailBody != null);
        assertEquals("note 1", second.mailBody.subject);
    }

    @Test
    public void searchFindsTheMatchingMailAndDeletesRemoveThemFromTheServer() throws Exception {
        final MailListAndBodyActivity a = openInbox();
        // showSearchDialog builds an AlertDialog, and the latest recorded alert dialog is taken as
        // the search dialog.
        a.showSearchDialog();
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) search.findViewById(R.id.mail_search_dlg_edit)).setText("budget");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Searching for budget leaves two rows, with note 3, the only mail containing the word, at
        // row 0.
        MailTestSupport.waitFor(() -> list(a).getAdapter().getCount() == 2);
        assertEquals("note 3", row(a, 0).subject);

        // The delete task is an inner instance started directly. currentMail must be set before
        // activate because it names the mail to delete.
        a.deleteCurrentTask = a.new DeleteCurrentTask();
        a.currentMail = row(a, 0);
        a.deleteCurrentTask.configureClient(a.account);
        a.deleteCurrentTask.activate(new Void[0]);
        // deleteSucceeded is read once the task is done. The server inbox must then hold 26 of the
        // 27 messages.
        MailTestSupport.waitFor(() -> a.deleteSucceeded);
        assertEquals(26, greenMail.getManagers().getImapHostManager().getInbox(bob).getMessageCount());

        // Reloading brings back the unfiltered list of 26 rows.
        a.reloadList();
        MailTestSupport.waitFor(() -> list(a).getAdapter().getCount() == 26);
        // Positions 0 and 1 of the reloaded list form the selection, so two more mails are removed
        // and 24 remain on the server.
        ArrayList<Integer> two = new ArrayList<Integer>();
        two.add(0);
        two.add(1);
        a.deleteSelectedTask = a.new DeleteSelectedTask();
        a.deleteSelectedTask.configureSelection(a.account, two);
        a.deleteSelectedTask.activate(new Void[0]);
        MailTestSupport.waitFor(() -> greenMail.getManagers().getImapHostManager().getInbox(bob).getMessageCount() == 24);
        // Deleting a selection leaves the list activity open.
        assertFalse(a.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheConnectionError() throws Exception {
        // Only the password differs from the working account. The login fails and the activity
        // must report it in an alert.
        Intent intent = accountIntent().putExtra("detail_pw", "wrong");
        final MailListAndBodyActivity a = Robolectric.buildActivity(MailListAndBodyActivity.class, intent).setup().get();
        final String expected = context.getString(R.string.common_err_mail_connect_fail_desc);
        // The condition holds only once the latest alert dialog carries the connection failure
        // text. Any other dialog shown before it does not count.
        MailTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && expected.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertNotNull(a);
    }
}
