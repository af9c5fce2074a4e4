/*
 * Exercises the SMB storage module end to end against a live share under Robolectric: listing
 * hosts, shares and folders, opening folders by path, separate passwords per account, upload,
 * download, folder creation and deletion, the online storage screen, transfer callbacks with no
 * pending request, and the account connection check. Blocking storage calls run on a worker thread
 * through onWorker while the test thread idles the main looper, because the storage code is handed
 * a main-looper Handler for its callbacks. setUp resets the accounts and four static CIFS fields
 * by reflection, so no connection state carries over from one test to the next. Fixtures are
 * written straight into the share's local directory, and results are checked there as well.
 */
package eu.sellalin.ineoprint.ui.storage.smb;

import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.shownNames;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.tap;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.deleteShown;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.downloadShown;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.emptyDownloads;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.openAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import eu.sellalin.ineoprint.ui.mydocument.OnlineStorageActivity;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.FileDownloader;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.StorageModuleFactory;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * SMB storage jobs against the Samba share on loopback that .ci/run starts
 * (//127.0.0.1/share = /srv/smbshare, user smbuser / smbpass, SMB1 allowed).
 */
@RunWith(RobolectricTestRunner.class)
public class SmbStorageTest {
    /**
     * Local path of the exported directory, which the smb.share.dir property can override; tests
     * create files and assert outcomes through it, so it must be the same directory the server
     * shares.
     */
    static final String SHARE_DIR = System.getProperty("smb.share.dir", "/srv/smbshare");
    private Application app;
    private Handler main;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Handler passed to every storage call; what is posted to it runs only when the test idles
        // the main looper.
        main = new Handler(Looper.getMainLooper());
        eu.sellalin.ineoprint.ui.storage.StorageTestSupport.freshAccounts(app);
        // The service's process ends on every unbind, so its CIFS state starts empty.
        resetStatic(KMAppSmbCifsJni.class, "rootShares", new ArrayList<String>());
        resetStatic(KMAppSmbCifsJni.class, "hostConnected", false);
        resetStatic(KMAppSmbCifsJni.class, "mounted", false);
        resetStatic(KMAppSmbCifsJni.class, "mountedShare", null);
    }

    /**
     * Setting a field with a null target works only for static fields; a non-static name would
     * throw NullPointerException here, and an unknown name throws NoSuchFieldException.
     */
    static void resetStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs work on a worker thread while the main looper delivers the SMB callbacks. */
    <T> T onWorker(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<T>(work);
        new Thread(task).start();
        // Polls for up to 60 seconds, idling the main looper every 20 ms so that callbacks the
        // worker waits on can run; without the idle, work that waits on a callback would never
        // finish.
        long end = System.currentTimeMillis() + 60000;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Rethrows the work's failure wrapped in ExecutionException; if the deadline passed first,
        // get() still blocks until the task ends.
        return task.get();
    }

    private SmbAccountInfo addAccount(String password) {
        // Built with id -1; the stored entry is read back from the end of the list instead of this
        // object being returned.
        SmbAccountInfo account = new SmbAccountInfo(-1, "smbuser", "Samba", "", "127.0.0.1", "", false, "", password);
        AccountManager.getInstance().addAccount(account);
        List<eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo> list = AccountManager.getInstance().getInfoList();
        // Relies on addAccount appending to the list; the cast fails if the last entry is not an
        // SmbAccountInfo.
        return (SmbAccountInfo) list.get(list.size() - 1);
    }

    private static List<String> names(List<DownloadItem> items) throws Exception {
        List<String> names = new ArrayList<String>();
        for (DownloadItem item : items) {
            // Keeps list order, so indexOf on the result is also the position of the matching item
            // in items.
            names.add(item.getName2());
        }
        return names;
    }

    @Test
    public void listsRootAndSubFolderOfTheShare() throws Exception {
        new File(SHARE_DIR, "docs").mkdirs();
        Files.write(new File(SHARE_DIR, "docs/listed.txt").toPath(), "hello".getBytes());
        final SmbStorage storage = (SmbStorage) StorageModuleFactory.getInstance().createStorageModule(addAccount("smbpass"), app);

        List<DownloadItem> root = onWorker(() -> storage.getFolder().listChildren(null, main));
        // At the root, the children are the host's shares, so "share" must appear here before any
        // file can be reached.
        assertTrue(names(root).toString(), names(root).contains("share"));

        // The same index works in root because names() preserves order; a missing name gives -1,
        // and get() then throws.
        final Folder share = (Folder) root.get(names(root).indexOf("share"));
        List<DownloadItem> shareItems = onWorker(() -> share.listChildren(null, main));
        final Folder docs = (Folder) shareItems.get(names(shareItems).indexOf("docs"));
        List<DownloadItem> docItems = onWorker(() -> docs.listChildren(null, main));
        assertTrue(names(docItems).toString(), names(docItems).contains("listed.txt"));
    }

    @Test
    public void aFolderOnAShareThatIsNotThereIsNotOpenedOnTheMountedShare() throws Exception {
        new File(SHARE_DIR, "docs").mkdirs();
        final SmbStorage storage = (SmbStorage) StorageModuleFactory.getInstance().createStorageModule(addAccount("smbpass"), app);
        // The first path segment names the share, so "share/docs/" resolves to a folder on the
        // mounted share.
        assertNotNull(onWorker(() -> storage.openFolder("share/docs/", main)));
        // A share that does not exist yields null rather than a "docs" folder on whichever share
        // is already mounted.
        assertEquals(null, onWorker(() -> storage.openFolder("noshare/docs/", main)));
    }

    @Test
    public void anotherAccountOnTheSameHostListsWithItsOwnPassword() throws Exception {
        final SmbStorage good = (SmbStorage) StorageModuleFactory.getInstance().createStorageModule(addAccount("smbpass"), app);
        assertTrue(names(onWorker(() -> good.getFolder().listChildren(null, main))).contains("share"));

        // Same host and user as the first account, but with a wrong password.
        final SmbStorage wrong = (SmbStorage) StorageModuleFactory.getInstance().createStorageModule(addAccount("wrong"), app);
        List<DownloadItem> shown = null;
        try {
            shown = onWorker(() -> wrong.getFolder().listChildren(null, main));
        } catch (java.util.concurrent.ExecutionException refused) {
        }
        // Passes whether the listing threw or returned no "share"; a listing that reused the first
        // account's connection would fail here.
        assertTrue(shown == null || !names(shown).contains("share"));
    }

    @Test
    public void uploadsDownloadsCreatesFolderAndDeletes() throws Exception {
        File docsDir = new File(SHARE_DIR, "docs");
        docsDir.mkdirs();
        docsDir.setWritable(true, false); // this JVM may run as another user than Samba's smbuser, who writes here
        // Removes leftovers from earlier runs, so the content and directory checks below only see
        // what this run created.
        new File(docsDir, "up.txt").delete();
        deleteTree(new File(docsDir, "made"));
        Files.write(new File(docsDir, "fetch.txt").toPath(), "remote text".getBytes());
        SmbAccountInfo account = addAccount("smbpass");
        final SmbStorage storage = (SmbStorage) StorageModuleFactory.getInstance().createStorageModule(account, app);
        final SmbFolder docs = (SmbFolder) onWorker(() -> storage.openFolder("share/docs/", main));

        // upload through the uploader the other screens use
        File local = File.createTempFile("upload", ".txt");
        Files.write(local.toPath(), "local text".getBytes());
        StorageUploader uploader = new StorageUploader(app, main);
        ArrayList<StorageUploader.UploadTask> tasks = new ArrayList<StorageUploader.UploadTask>();
        // The task names its target only by account id and the folder's description, not by the
        // SmbFolder object.
        tasks.add(uploader.new UploadTask(new UploadParcel(account.getId(), docs.getDescription()), local.getPath(), "up.txt"));
        final List<Object> done = new ArrayList<Object>();
        uploader.upload(tasks, new StorageUploader.UploadListener() {
            public void onUploadComplete(ArrayList<StorageUploader.UploadResult> results) { done.addAll(results); }
            public void onItemPaused(StorageUploader.UploadTask task) { }
            public void onUploadCancelled(StorageUploader u) { done.add("cancelled"); }
        });
        // Returns once either a result list or the "cancelled" marker arrives; a cancel would then
        // fail the cast on the next line.
        waitFor(done);
        assertEquals(null, ((StorageUploader.UploadResult) done.get(0)).exception);
        assertEquals("local text", new String(Files.readAllBytes(new File(docsDir, "up.txt").toPath())));

        // download through FileDownloader
        List<DownloadItem> items = onWorker(() -> docs.listChildren(null, main));
        ArrayList<DownloadItem> wanted = new ArrayList<DownloadItem>();
        wanted.add(items.get(names(items).indexOf("fetch.txt")));
        File target = Files.createTempDirectory("dl").toFile();
        final List<FileDownloader.DownloadResult> downloaded = new ArrayList<FileDownloader.DownloadResult>();
        new FileDownloader().download(wanted, target.getPath(), new FileDownloader.DownloadListener2() {
            public void onFinished(ArrayList<FileDownloader.DownloadResult> results) { downloaded.addAll(results); }
            public void onCancelled2(FileDownloader d) { }
            public void onItemPaused(FileDownloader.DownloadEntry e) { }
        });
        waitFor(downloaded);
        assertEquals(null, downloaded.get(0).error);
        assertEquals("remote text", new String(Files.readAllBytes(new File(target, "fetch.txt").toPath())));

        // create a folder, then delete the uploaded file
        onWorker(() -> { docs.createSubFolder(main, "made").send(null); return null; });
        assertTrue(new File(docsDir, "made").isDirectory());
        final SmbFile uploaded = (SmbFile) items.get(names(items).indexOf("up.txt"));
        // Deletes through the SmbFile from the earlier listing, not through a fresh lookup.
        onWorker(() -> { uploaded.deleteNode(main); return null; });
        assertFalse(new File(docsDir, "up.txt").exists());
    }

    @Test
    public void onlineStorageBrowsesTheShareDownloadsAndDeletes() throws Exception {
        File shown = new File(SHARE_DIR, "shown");
        shown.mkdirs();
        shown.setWritable(true, false); // Samba's smbuser deletes here
        Files.write(new File(shown, "fetched.txt").toPath(), "share text".getBytes());
        addAccount("smbpass");
        // Downloads from the screen go into this freshly emptied directory.
        File target = emptyDownloads();

        // home -> Online storage -> the SMB account -> the share -> a folder
        OnlineStorageActivity online = openAccount(new Intent());
        tap(online, "share", false);
        tap(online, "shown", false);
        // The folder holds exactly one file, so the screen must show exactly that name.
        assertEquals(Arrays.asList("fetched.txt"), shownNames(online));

        File downloaded = downloadShown(online, "fetched.txt", target);
        assertEquals("share text", new String(Files.readAllBytes(downloaded.toPath())));
        deleteShown(online, "fetched.txt");
        assertFalse(new File(shown, "fetched.txt").exists());
    }

    @Test
    public void transferErrorsArrivingWithNoRequestPendingEndTheirCallbacks() {
        // Simulates a transfer error arriving while the client is marked busy with no current
        // request.
        SmbCifsClient.currentRequest = null;
        SmbCifsClient.busy = true;
        // run() is called directly, so the task executes on this thread; each error callback must
        // still clear busy, or later transfers would stay blocked.
        new DownloadCallbackTask(null, "Copy failed!!!", 0, 0, false, "fetch.txt", "/share/docs", -2).run();
        assertFalse(SmbCifsClient.busy);
        SmbCifsClient.busy = true;
        new UploadCallbackTask(null, "Copy failed!!!", 0, 0, false, -2).run();
        assertFalse(SmbCifsClient.busy);
    }

    /** SMBAuthActivity checks an account's connection before it is saved. */
    private int verify(String host, String password) throws Exception {
        // Cleared on every call, so shares found by an earlier check cannot carry over into this
        // one.
        resetStatic(KMAppSmbCifsJni.class, "rootShares", new ArrayList<String>());
        SmbAccountInfo account = new SmbAccountInfo(-1, "smbuser", "Samba", "", host, "", false, "", password);
        Intent intent = new Intent(app, eu.sellalin.ineoprint.ui.storage.account.SMBAuthActivity.class);
        intent.putExtra("extra_account_authparam", account.getRootPath());
        android.app.Activity activity = Robolectric.buildActivity(
                eu.sellalin.ineoprint.ui.storage.account.SMBAuthActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 60000;
        // The activity finishes itself once the check ends; polling stops then or after 60
        // seconds.
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The code the activity set with setResult before finishing.
        return shadowOf(activity).getResultCode();
    }

    @Test
    public void connectionCheckAcceptsTheShareAndRefusesWrongPasswordOrEmptyHost() throws Exception {
        assertEquals(android.app.Activity.RESULT_OK, verify("127.0.0.1", "smbpass"));
        // 1 equals Activity.RESULT_FIRST_USER, whereas success is RESULT_OK (-1); both a wrong
        // password and an empty host must give it.
        assertEquals(1, verify("127.0.0.1", "wrong"));
        assertEquals(1, verify("", "smbpass"));
    }

    /**
     * Unlike onWorker, this returns as soon as the list is non-empty and fails with a message at
     * the deadline instead of blocking.
     */
    private void waitFor(List<?> results) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse("no result in time", results.isEmpty());
    }

    private static void deleteTree(File file) {
        // listFiles returns null for a regular file or a missing path, so one call handles files,
        // directories and absent paths alike.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        // Children are removed first, because a directory can only be deleted once it is empty;
        // the boolean result is ignored.
        file.delete();
    }
}
