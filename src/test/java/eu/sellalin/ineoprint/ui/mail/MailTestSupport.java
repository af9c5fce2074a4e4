/*
 * Helpers shared by the mail tests. startGreenMail brings up local IMAP and POP3 servers with one
 * user. openFirstPop3Mail resets the account database, prepares temporary folders and delivers a
 * raw mail, then opens it in MailBodyActivity using the intent extras the list screen passes.
 * waitFor drives Robolectric's main looper until a condition holds or twenty seconds pass. Callers
 * stop the server in their own tearDown.
 */
package eu.sellalin.ineoprint.ui.mail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.settings.mail.AccountDatabase;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** Shared helpers of the mail tests: local mail servers and waiting for the app's background tasks. */
public final class MailTestSupport {

    private MailTestSupport() {
    }

    /** GreenMail with IMAP and POP3 on free loopback ports and one user bob / secret. */
    public static GreenMail startGreenMail() {
        // Port 0 lets the system pick a free port for each protocol, so callers read the actual
        // ports back from getImap and getPop3.
        GreenMail greenMail = new GreenMail(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3)});
        greenMail.start();
        // Every test logs in with this login and password, so a wrong password is any other
        // string.
        greenMail.setUser("bob@localhost", "bob", "secret");
        return greenMail;
    }

    /** Delivers the mail to bob and opens it as the first POP3 mail in the mail body screen, its body loaded. */
    static MailBodyActivity openFirstPop3Mail(Context context, GreenMail greenMail, String raw) throws Exception {
        resetAccountDatabase();
        StorageFolders.getInstance().initializeTmpFolders(context);
        ImapMailTest.deliver(greenMail.getUserManager().getUser("bob"), raw);
        // Protocol 1 with the POP3 port, message number 1 and UID 1 point at the mail just
        // delivered, which is the first in the mailbox when the server was freshly started.
        Intent intent = new Intent(context, MailBodyActivity.class)
                .putExtra("detail_server_name", "127.0.0.1").putExtra("detail_user", "bob")
                .putExtra("detail_pw", "secret").putExtra("detail_protocol", 1)
                .putExtra("detail_port", greenMail.getPop3().getPort()).putExtra("ID", 1).putExtra("UID", "1");
        // setup runs the activity through its creation and resume steps. The body is fetched in
        // the background, so mailBody may still be null when setup returns.
        final MailBodyActivity body = Robolectric.buildActivity(MailBodyActivity.class, intent).setup().get();
        waitFor(() -> body.mailBody != null);
        return body;
    }

    /** Runs the main looper until the condition holds (the app's tasks run on background threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is in wall-clock time, because background threads run in real time while
        // the looper's clock is virtual.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // the app posts some steps with a delay: let the looper's clock move on as well
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            // Each pass moves the virtual clock 50 ms, so a step posted with a one-second delay
            // runs after about twenty passes.
            if (condition.call()) {
                return;
            }
            // The condition is tested before the deadline, so a condition met on the last pass
            // still returns normally.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            // A short real sleep gives the background threads time to post their results.
            Thread.sleep(20);
        }
    }

    /** The account database is a process-wide singleton: forget it between tests. */
    public static void resetAccountDatabase() throws Exception {
        // Both static fields are cleared by reflection, so the next getInstance opens the database
        // anew. The names must match AccountDatabase, or getDeclaredField throws
        // NoSuchFieldException.
        for (String name : new String[] {"instance", "database"}) {
            Field f = AccountDatabase.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }
}
