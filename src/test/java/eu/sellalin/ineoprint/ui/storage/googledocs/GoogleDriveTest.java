/*
 * Runs the Google Drive screens end to end under Robolectric. It links an account through
 * AccountManageActivity and GoogleDocsAuthActivity, then browses, downloads, creates a folder,
 * deletes and uploads through OnlineStorageActivity and MyDocumentActivity. DriveReplacementServer
 * serves a temporary directory whose root and token URLs are set as system properties in setUp.
 * The test prepares and checks remote content by reading and writing that directory directly. Work
 * that finishes in the background is awaited with idleUntil before its effects are asserted.
 */
package eu.sellalin.ineoprint.ui.storage.googledocs;

import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.deleteShown;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.downloadShown;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.idleUntil;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.openAccount;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.clear;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.finder;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.menu;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.shownNames;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.tap;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.SignInHubActivity;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity;
import eu.sellalin.ineoprint.ui.mydocument.OnlineStorageActivity;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.AccountManageActivity;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.account.GoogleDocsAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import storageserver.DriveReplacementServer;

/**
 * Google Drive: linking an account (plain sign-in stand-in, tokens from the replacement server's
 * token endpoint) and the storage jobs in the online storage screen, against the Drive replacement
 * server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {
    private DriveReplacementServer server;
    /**
     * The server's content: files written here appear as Drive items, and changes made through the
     * app show up here as files.
     */
    private File drive;

    @Before
    public void setUp() throws Exception {
        eu.sellalin.ineoprint.ui.storage.StorageTestSupport.freshAccounts(org.robolectric.RuntimeEnvironment.getApplication());
        drive = Files.createTempDirectory("drive").toFile();
        server = new DriveReplacementServer(drive);
        // Both properties are set before any screen is built, so the storage code sees the
        // server's root and token endpoints from its first call.
        System.setProperty("googledrive.root", server.url());
        System.setProperty("googledrive.token", server.tokenUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the work on a new thread and waits with idleUntil until the FutureTask is done. Only
     * then does it call get(), which returns the result or rethrows the work's failure wrapped in
     * ExecutionException. Because get() is called only after isDone, this thread never blocks
     * inside get() itself.
     */
    private static <T> T onWorker(Callable<T> work) throws Exception {
        final FutureTask<T> task = new FutureTask<T>(work);
        new Thread(task).start();
        idleUntil(task::isDone);
        return task.get();
    }

    /** Settings -> online accounts -> Google Drive -> link -> sign in -> register. */
    private AccountDataInfo linkAccount() throws Exception {
        // Row 0's edit button opens the edit fragment in R.id.edit_field once the main looper has
        // been idled.
        AccountManageActivity activity = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        ListView lv = (ListView) activity.findViewById(R.id.account_list);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.account_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.edit_field);
        fragment.getView().findViewById(R.id.linkbutton).performClick();

        // Robolectric only records activities started for result, so the auth activity is built
        // here from the captured intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleDocsAuthActivity.class.getName(), started.intent.getComponent().getClassName());
        final ActivityController<GoogleDocsAuthActivity> auth = Robolectric.buildActivity(GoogleDocsAuthActivity.class, started.intent).setup();
        ShadowActivity.IntentForResult signIn = shadowOf(auth.get()).getNextStartedActivityForResult();
        // Feeds the auth activity the result intent built by SignInHubActivity.signIn(), as if the
        // sign-in screen had returned RESULT_OK.
        shadowOf(auth.get()).receiveResult(signIn.intent, Activity.RESULT_OK, SignInHubActivity.signIn());
        // The auth activity finishes asynchronously after exchanging tokens, so its result code is
        // only read once it is finishing.
        idleUntil(() -> auth.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth.get()).getResultCode());
        // Hands the auth result back to the account screen by hand, matched to the original
        // request intent.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(auth.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // Looked up again after the result has been delivered, instead of reusing the reference
        // from before linking.
        fragment = activity.getSupportFragmentManager().findFragmentById(R.id.edit_field);
        ((EditText) fragment.getView().findViewById(R.id.googledocs_display_name_edit)).setText("My Drive");
        fragment.getView().findViewById(R.id.buttonGoogleDocs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the first account with storage type 0, or null when linking stored none; the
        // caller asserts it is not null.
        for (AccountDataInfo info : AccountManager.getInstance().getInfoList()) {
            if (info.getStorageType() == 0) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void linksAnAccountAndBrowsesDownloadsUploadsCreatesAndDeletesInOnlineStorage() throws Exception {
        // Remote content is created before linking so that the first listing already shows it.
        new File(drive, "docs").mkdirs();
        Files.write(new File(drive, "docs/memo.txt").toPath(), "memo".getBytes());
        AccountDataInfo account = linkAccount();
        assertNotNull(account);
        assertEquals("user@example.com", account.getAccountName());
        File myDocuments = new File(StorageFolders.ROOT_PATH);
        clear(myDocuments);
        File target = new File(myDocuments, "Downloads");
        target.mkdirs();
        Files.write(new File(myDocuments, "scan.pdf").toPath(), "pdf bytes".getBytes());

        // Online storage: the account, its folder, a download into My Documents
        // (the stored access token has expired: the storage refreshes it and goes on)
        server.expireAccessTokens();
        OnlineStorageActivity online = openAccount(new Intent());
        assertEquals(Arrays.asList("docs"), shownNames(online));
        tap(online, "docs", false);
        assertEquals(Arrays.asList("memo.txt"), shownNames(online));
        // Downloads into target and returns the file written there.
        File downloaded = downloadShown(online, "memo.txt", target);
        assertEquals("memo", new String(Files.readAllBytes(downloaded.toPath())));

        // a folder made in the folder shown, and the file deleted there
        final Folder docs = finder(online).getCurrentFolder();
        // Creating the folder runs on a worker thread and is awaited; the new directory must then
        // exist on the server side.
        onWorker(() -> { docs.getSubFolder("made").send(null); return null; });
        assertTrue(new File(drive, "docs/made").isDirectory());
        deleteShown(online, "memo.txt");
        assertFalse(new File(drive, "docs/memo.txt").exists());

        // My Documents: upload into the folder picked in the online storage screen
        MyDocumentActivity mydoc = Robolectric.buildActivity(MyDocumentActivity.class, new Intent()).setup().get();
        waitIdle(mydoc);
        tap(mydoc, "scan.pdf", true);
        menu(mydoc, R.id.upload);
        ShadowActivity.IntentForResult picker = shadowOf(mydoc).getNextStartedActivityForResult();
        online = openAccount(picker.intent);
        tap(online, "docs", false);
        menu(online, R.id.select_files);
        shadowOf(mydoc).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(online).getResultIntent());
        final File uploaded = new File(drive, "docs/scan.pdf");
        // The upload completes in the background: the test polls for the file, then idles the
        // screen before checking its bytes.
        idleUntil(() -> uploaded.exists());
        waitIdle(mydoc);
        assertEquals("pdf bytes", new String(Files.readAllBytes(uploaded.toPath())));
    }
}
