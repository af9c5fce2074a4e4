/*
 * Runs the online storage screen against a Dropbox account whose files the test reads and writes
 * in a temporary directory named by the "dropbox.root" system property, and checks transfers both
 * ways between it and My Documents. setUp empties My Documents and removes every account so each
 * test inserts exactly one; tearDown clears the property and deletes the directory. Each transfer
 * chains two activities: the picker's result intent is handed back with receiveResult, and
 * completion is detected by polling for the target file.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.log.AppUtility;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.filer.AccountListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Online storage: the account list, browsing a Dropbox account (the stand-in keeps it in a local
 * folder) and downloading a file into My Documents.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineStorageActivityTest {

    private File cloud;
    private File root;

    @Before
    public void setUp() throws Exception {
        // A fresh temporary directory per test, named before AccountManager is initialized or any
        // screen starts.
        cloud = Files.createTempDirectory("dropbox").toFile();
        System.setProperty("dropbox.root", cloud.getPath());
        root = new File(StorageFolders.ROOT_PATH);
        MyDocumentActivityTest.clear(root);
        root.mkdirs();
        AccountManager.getInstance().initialize(RuntimeEnvironment.getApplication());
        // Each test starts without online storage accounts
        for (eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo info
                : new java.util.ArrayList<eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo>(
                        AccountManager.getInstance().getInfoList())) {
            // The loop walks a copy, so deletions cannot disturb the iteration.
            AccountManager.getInstance().deleteAccount(info.getId());
        }
    }

    @After
    public void tearDown() {
        // Clearing the property keeps later tests from seeing this directory; clear also deletes
        // the directory itself.
        System.clearProperty("dropbox.root");
        MyDocumentActivityTest.clear(cloud);
    }

    @Test
    public void browseDropboxAccountAndDownloadIntoMyDocuments() throws Exception {
        FileOutputStream out = new FileOutputStream(new File(cloud, "offer.pdf"));
        out.write("offer content".getBytes("UTF-8"));
        out.close();
        new File(cloud, "Shared").mkdirs();
        // The account is inserted with type 3 and its key/value settings packed by
        // AppUtility.joinLengthPrefixed.
        AccountManager.getInstance().insertAccount(3, "user@example.org", "My Dropbox",
                AppUtility.joinLengthPrefixed(new String[] { "auth_app_key=key", "auth_secret_key=secret", "account_uid=7" }));

        // Built directly with an empty intent, the screen shows the account list first.
        OnlineStorageActivity activity = Robolectric.buildActivity(OnlineStorageActivity.class, new Intent()).setup().get();
        MyDocumentActivityTest.waitIdle(activity);
        ListView list = MyDocumentActivityTest.find(activity.finderController.getView2(), AccountListView.class);
        // Exactly one row, because setUp removed every other account.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        MyDocumentActivityTest.waitIdle(activity);
        // Opening the account lists the folder before the file.
        assertEquals(Arrays.asList("Shared", "offer.pdf"), MyDocumentActivityTest.shownNames(activity));

        // Download: the selected file goes to the My Documents folder chosen in the folder picker
        MyDocumentActivityTest.tap(activity, "offer.pdf", true);
        MyDocumentActivityTest.menu(activity, R.id.download);
        // Download opens a MyDocumentActivity picker for the target folder.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MyDocumentActivity.class.getName(), picker.intent.getComponent().getClassName());
        File target = new File(root, "Downloads");
        // The target must exist before the folder Uri is returned.
        target.mkdirs();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        // Polls for the downloaded file for up to 500 rounds of 10 ms, then lets the finder
        // settle.
        for (int i = 0; i < 500 && !new File(target, "offer.pdf").exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        MyDocumentActivityTest.waitIdle(activity);
        assertTrue(new File(target, "offer.pdf").exists());
        assertEquals("offer content", new String(Files.readAllBytes(new File(target, "offer.pdf").toPath()), "UTF-8"));
    }

    @Test
    public void uploadSelectedFileIntoTheFolderPickedInOnlineStorage() throws Exception {
        new File(cloud, "Inbox").mkdirs();
        FileOutputStream out = new FileOutputStream(new File(root, "minutes.txt"));
        out.write("meeting minutes".getBytes("UTF-8"));
        out.close();
        AccountManager.getInstance().insertAccount(3, "user@example.org", "My Dropbox",
                AppUtility.joinLengthPrefixed(new String[] { "auth_app_key=key", "auth_secret_key=secret", "account_uid=7" }));

        MyDocumentActivity mydoc = MyDocumentActivityTest.startActivity(new Intent());
        MyDocumentActivityTest.tap(mydoc, "minutes.txt", true);
        // Upload opens OnlineStorageActivity for a result to choose the target folder.
        MyDocumentActivityTest.menu(mydoc, R.id.upload);
        ShadowActivity.IntentForResult picker = shadowOf(mydoc).getNextStartedActivityForResult();
        assertEquals(OnlineStorageActivity.class.getName(), picker.intent.getComponent().getClassName());

        // The online storage screen in folder-select mode: account, folder, OK
        OnlineStorageActivity online = Robolectric.buildActivity(OnlineStorageActivity.class, picker.intent).setup().get();
        MyDocumentActivityTest.waitIdle(online);
        MyDocumentActivityTest.find(online.finderController.getView2(), AccountListView.class).performItemClick(null, 0, 0);
        MyDocumentActivityTest.waitIdle(online);
        MyDocumentActivityTest.tap(online, "Inbox", false);
        // OK returns the folder being shown with RESULT_OK.
        MyDocumentActivityTest.menu(online, R.id.finder_btn_ok);
        assertEquals(Activity.RESULT_OK, shadowOf(online).getResultCode());

        // That result intent is passed unchanged to the My Documents screen, which starts the
        // upload.
        shadowOf(mydoc).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(online).getResultIntent());
        File uploaded = new File(cloud, "Inbox/minutes.txt");
        for (int i = 0; i < 500 && !uploaded.exists(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        MyDocumentActivityTest.waitIdle(mydoc);
        assertEquals("meeting minutes", new String(Files.readAllBytes(uploaded.toPath()), "UTF-8"));
    }
}
