package eu.sellalin.ineoprint.ui.storage.googledocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.SignInHubActivity;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.FileDownloader;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.FolderSource;
import eu.sellalin.ineoprint.ui.storage.StorageModuleFactory;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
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
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import storageserver.DriveReplacementServer;

/**
 * Google Drive: linking an account (plain sign-in stand-in, tokens from the replacement server's
 * token endpoint) and the storage jobs against the Drive replacement server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveTest {
    private DriveReplacementServer server;
    private File drive;
    private final Handler main = new Handler(Looper.getMainLooper());

    @Before
    public void setUp() throws Exception {
        eu.sellalin.ineoprint.ui.storage.StorageTestSupport.freshAccounts(org.robolectric.RuntimeEnvironment.getApplication());
        drive = Files.createTempDirectory("drive").toFile();
        server = new DriveReplacementServer(drive);
        System.setProperty("googledrive.root", server.url());
        System.setProperty("googledrive.token", server.tokenUrl());
        ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000000, 500000, 500000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("not done in time", done.call());
    }

    private static <T> T onWorker(Callable<T> work) throws Exception {
        final FutureTask<T> task = new FutureTask<T>(work);
        new Thread(task).start();
        idleUntil(task::isDone);
        return task.get();
    }

    private static List<String> names(List<DownloadItem> items) throws Exception {
        List<String> names = new ArrayList<String>();
        for (DownloadItem item : items) {
            names.add(item.getName2());
        }
        return names;
    }

    /** Settings -> online accounts -> Google Drive -> link -> sign in -> register. */
    private AccountDataInfo linkAccount() throws Exception {
        AccountManageActivity activity = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        ListView lv = (ListView) activity.findViewById(R.id.account_list);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.account_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.edit_field);
        fragment.getView().findViewById(R.id.linkbutton).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleDocsAuthActivity.class.getName(), started.intent.getComponent().getClassName());
        final ActivityController<GoogleDocsAuthActivity> auth = Robolectric.buildActivity(GoogleDocsAuthActivity.class, started.intent).setup();
        ShadowActivity.IntentForResult signIn = shadowOf(auth.get()).getNextStartedActivityForResult();
        shadowOf(auth.get()).receiveResult(signIn.intent, Activity.RESULT_OK, SignInHubActivity.signIn());
        idleUntil(() -> auth.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth.get()).getResultCode());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(auth.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        fragment = activity.getSupportFragmentManager().findFragmentById(R.id.edit_field);
        ((EditText) fragment.getView().findViewById(R.id.googledocs_display_name_edit)).setText("My Drive");
        fragment.getView().findViewById(R.id.buttonGoogleDocs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (AccountDataInfo info : AccountManager.getInstance().getInfoList()) {
            if (info.getStorageType() == 0) {
                return info;
            }
        }
        return null;
    }

    @Test
    public void linksAnAccountAndListsDownloadsUploadsCreatesAndDeletes() throws Exception {
        new File(drive, "docs").mkdirs();
        Files.write(new File(drive, "docs/memo.txt").toPath(), "memo".getBytes());
        AccountDataInfo account = linkAccount();
        assertNotNull(account);
        assertEquals("user@example.com", account.getAccountName());

        final FolderSource storage = StorageModuleFactory.getInstance().createStorageModule(account, null);
        // the stored access token has expired: the storage refreshes it and goes on
        server.expireAccessTokens();
        List<DownloadItem> root = onWorker(() -> storage.getFolder().listChildren(null, main));
        assertEquals("[docs]", names(root).toString());
        final Folder docs = (Folder) root.get(0);
        final List<DownloadItem> docItems = onWorker(() -> docs.listChildren(null, main));
        assertEquals("[memo.txt]", names(docItems).toString());

        File target = Files.createTempDirectory("dl").toFile();
        final List<FileDownloader.DownloadResult> downloaded = new ArrayList<FileDownloader.DownloadResult>();
        new FileDownloader().download(new ArrayList<DownloadItem>(docItems), target.getPath(), new FileDownloader.DownloadListener2() {
            public void onFinished(ArrayList<FileDownloader.DownloadResult> results) { downloaded.addAll(results); }
            public void onCancelled2(FileDownloader d) { }
            public void onItemPaused(FileDownloader.DownloadEntry e) { }
        });
        idleUntil(() -> !downloaded.isEmpty());
        assertNull(downloaded.get(0).error);
        assertEquals("memo", new String(Files.readAllBytes(new File(target, "memo.txt").toPath())));

        File local = File.createTempFile("scan", ".pdf");
        Files.write(local.toPath(), "pdf bytes".getBytes());
        StorageUploader uploader = new StorageUploader(null, main);
        ArrayList<StorageUploader.UploadTask> tasks = new ArrayList<StorageUploader.UploadTask>();
        tasks.add(uploader.new UploadTask(new UploadParcel(account.getId(), docs.getDescription()), local.getPath(), "scan.pdf"));
        final List<StorageUploader.UploadResult> uploaded = new ArrayList<StorageUploader.UploadResult>();
        uploader.upload(tasks, new StorageUploader.UploadListener() {
            public void onUploadComplete(ArrayList<StorageUploader.UploadResult> results) { uploaded.addAll(results); }
            public void onItemPaused(StorageUploader.UploadTask task) { }
            public void onUploadCancelled(StorageUploader u) { }
        });
        idleUntil(() -> !uploaded.isEmpty());
        assertNull(uploaded.get(0).exception);
        assertEquals("pdf bytes", new String(Files.readAllBytes(new File(drive, "docs/scan.pdf").toPath())));

        onWorker(() -> { docs.getSubFolder("made").setChangeListener(null); return null; });
        assertTrue(new File(drive, "docs/made").isDirectory());
        onWorker(() -> { ((DownloadableFile) docItems.get(0)).update(main); return null; });
        assertFalse(new File(drive, "docs/memo.txt").exists());
    }
}
