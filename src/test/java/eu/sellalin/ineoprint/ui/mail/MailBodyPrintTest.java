/*
 * Prints a plain mail's body. The print item in the action bar is clicked, and the test waits for
 * the PrintActivity intent. Its single stream URI must point at a file that starts with the PDF
 * signature, so the body is rendered to PDF before the hand-off.
 */
package eu.sellalin.ineoprint.ui.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import com.icegreen.greenmail.util.GreenMail;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.print.PrintActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Printing a mail body: the body is rendered to a PDF that is handed to PrintActivity. */
@RunWith(RobolectricTestRunner.class)
public class MailBodyPrintTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    private GreenMail greenMail;

    @After
    public void tearDown() {
        greenMail.stop();
    }

    @Test
    public void bodyIsPrintedAsPdf() throws Exception {
        greenMail = MailTestSupport.startGreenMail();
        MailBodyActivity body = MailTestSupport.openFirstPop3Mail(context, greenMail, ImapMailTest.plainMail("lunch", "see you at noon"));

        // Print as a user taps it: the item view in the action bar (a NullPointerException when the bar lacks it)
        body.findViewById(R.id.menu_mail_list_print).performClick();
        // Rendering and starting the activity happen after the click returns, so the shadow is
        // polled; peek leaves the intent queued for getNextStartedActivity.
        MailTestSupport.waitFor(() -> shadowOf(body).peekNextStartedActivity() != null);

        Intent print = shadowOf(body).getNextStartedActivity();
        assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
        ArrayList<Uri> uris = print.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        byte[] pdf = Files.readAllBytes(new File(uris.get(0).getPath()).toPath());
        // Only the first four bytes are checked, the header every PDF file opens with; the page
        // content is not inspected.
        assertEquals("%PDF", new String(Arrays.copyOf(pdf, 4), StandardCharsets.US_ASCII));
    }
}
