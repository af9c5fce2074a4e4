/*
 * Drives MailBodyActivity over a POP3 mail with one PDF attachment, which is delivered and opened
 * before each test. One test picks an entry in the print choice dialog and checks that
 * PrintActivity gets a send-multiple intent holding just the attachment. Another saves one
 * attachment under a new name through accept, then saves all attachments into a subfolder. The
 * last delivers a forwarded mail whose inner part has an inline image, and checks that the image
 * maps to its own attachment entry.
 */
package eu.sellalin.ineoprint.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.icegreen.greenmail.util.GreenMail;

import eu.sellalin.ineoprint.ui.filesave.RegisterFileEvent;
import eu.sellalin.ineoprint.ui.print.PrintActivity;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** The mail body screen: printing an attachment through PrintActivity and saving attachments into a folder. */
@RunWith(RobolectricTestRunner.class)
public class MailBodyActivityTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private GreenMail greenMail;
    private MailBodyActivity body;

    @Before
    public void setUp() throws Exception {
        greenMail = MailTestSupport.startGreenMail();
        body = MailTestSupport.openFirstPop3Mail(context, greenMail, ImapMailTest.mailWithAttachment("quarterly report"));
    }

    @After
    public void tearDown() {
        greenMail.stop();
    }

    @Test
    public void attachmentIsHandedToPrintActivity() throws Exception {
        body.showPrintChoice();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing item 1 and confirming leads to the attachment being printed, as the file name
        // checked below shows.
        shadowOf(choice).clickOnItem(1);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The activity is started only after work off the main thread, so the shadow is polled;
        // peek leaves the intent queued for getNextStartedActivity.
        MailTestSupport.waitFor(() -> shadowOf(body).peekNextStartedActivity() != null);

        Intent print = shadowOf(body).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, print.getAction());
        assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("Mail", print.getStringExtra("ineoPRINT_SendFrom"));
        ArrayList<Uri> uris = print.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        // Only the file name is compared, because the directory comes from the app's temporary
        // folders.
        assertEquals("report.pdf", new File(uris.get(0).getPath()).getName());
    }

    @Test
    public void attachmentsAreSavedIntoTheChosenFolder() throws Exception {
        File folder = new File(context.getFilesDir(), "MyDocuments");
        // selectedFileIndex is static, so each save sets it before calling accept; 0 chooses the
        // first attachment.
        MailBodyActivity.selectedFileIndex = 0;
        RegisterFileEvent one = new RegisterFileEvent("kept.pdf", ".pdf", true);
        one.dirData = ScanFileUtils.encodeLocalPath(folder.getAbsolutePath());
        // Unlike the upload to online storage, the local file is readable as soon as accept
        // returns, with no waiting.
        assertTrue(body.accept(one));
        assertEquals("%PDF-1.4 report", new String(Files.readAllBytes(new File(folder, "kept.pdf").toPath()), StandardCharsets.US_ASCII));

        // An index equal to the number of attachments, one past the last, selects all of them.
        // With one attachment that index is 1.
        MailBodyActivity.selectedFileIndex = body.fileNames.size();
        // The name is empty and the extension null, so each attachment keeps its own file name, as
        // the report.pdf check shows.
        RegisterFileEvent all = new RegisterFileEvent("", null, false);
        // The subfolder all does not exist yet; the isFile check below shows the save creates it.
        all.dirData = ScanFileUtils.encodeLocalPath(new File(folder, "all").getAbsolutePath());
        assertTrue(body.accept(all));
        assertTrue(new File(folder, "all/report.pdf").isFile());
    }

    @Test
    public void inlineImageOfAForwardedMailIsItsOwnAttachment() throws Exception {
        // The image bytes are base64-encoded because the part below declares that transfer
        // encoding.
        String png = java.util.Base64.getEncoder().encodeToString("PNG picture".getBytes(StandardCharsets.US_ASCII));
        // Delivered after the setUp mail, so it is message 2. The outer multipart/mixed holds a
        // text part and a message/rfc822 part. Inside, a multipart/related body refers to the
        // image through its Content-ID.
        ImapMailTest.deliver(greenMail.getUserManager().getUser("bob"),
                "From: alice@localhost\r\nTo: bob@localhost\r\nSubject: fwd\r\nDate: Mon, 14 Dec 2026 12:00:00 +0000\r\n"
                + "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"o\"\r\n\r\n--o\r\n"
                + "Content-Type: text/plain\r\n\r\nsee below\r\n--o\r\nContent-Type: message/rfc822\r\n\r\n"
                + "From: carol@localhost\r\nSubject: photo\r\nDate: Mon, 14 Dec 2026 10:00:00 +0000\r\nMIME-Version: 1.0\r\n"
                + "Content-Type: multipart/related; boundary=\"r\"\r\n\r\n--r\r\n"
                + "Content-Type: text/html\r\n\r\n<img src=\"cid:pic\">\r\n--r\r\n"
                + "Content-Type: image/png; name=\"pic.png\"\r\nContent-ID: <pic>\r\nContent-Disposition: inline\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n" + png + "\r\n--r--\r\n\r\n--o--\r\n");
        // Copies the first body screen's intent to keep the same server settings, changing only
        // the message number and UID to 2.
        Intent intent = new Intent(body.getIntent()).putExtra("ID", 2).putExtra("UID", "2");
        final MailBodyActivity fwd = Robolectric.buildActivity(MailBodyActivity.class, intent).setup().get();
        // mailBody is set only when the background load has ended.
        MailTestSupport.waitFor(() -> fwd.mailBody != null);

        MailMessage.MailPart image = null;
        // The last image/png part found is kept, and there is only one here. If none matched,
        // image would stay null and the lookup below would throw.
        for (MailMessage.MailPart part : fwd.mailBody.bodyParts) {
            if ("image/png".equals(part.contentType)) {
                image = part;
            }
        }
        // attachmentIndex links a body part to its entry in attachments. An inline image nested in
        // a forwarded mail must therefore be listed as an attachment named by its name parameter.
        assertEquals("pic.png", fwd.mailBody.attachments.get(image.attachmentIndex).fileName);
    }
}
