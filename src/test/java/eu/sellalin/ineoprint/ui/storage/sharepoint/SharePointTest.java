/*
 * Robolectric tests run the SharePoint storage features against a `SharePointReplacementServer`,
 * which serves a temporary site directory. The server accepts only the `USER` and `PASSWORD` pair.
 * Each test gets fresh accounts, a new site tree with a document library, and a server whose login
 * URL is published through the `sharepoint.login` system property; the server is stopped
 * afterwards. Accounts are added either through the account screen and its sign-in activity or
 * directly through `SharePointStorage` in `signedInAccount`. Listings, transfers and folder
 * changes then go through the storage module and are checked against the files in the site
 * directory. When the server expires cookies, paused jobs open `SharePointRemoteAuthActivity`;
 * `signInAgain` answers its password prompt, and the result goes back to the caller so the job
 * resumes.
 */
package eu.sellalin.ineoprint.ui.storage.sharepoint;

import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.download;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.upload;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.openAccount;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.idleUntil;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.emptyDownloads;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.clear;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.find;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.menu;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.tap;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.waitIdle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivity;
import eu.sellalin.ineoprint.ui.mydocument.OnlineStorageActivity;
import eu.sellalin.ineoprint.ui.storage.DownloadItem;
import eu.sellalin.ineoprint.ui.storage.DownloadableFile;
import eu.sellalin.ineoprint.ui.storage.FileDownloader;
import eu.sellalin.ineoprint.ui.storage.Folder;
import eu.sellalin.ineoprint.ui.storage.FolderSource;
import eu.sellalin.ineoprint.ui.storage.StorageModuleFactory;
import eu.sellalin.ineoprint.ui.storage.StorageTestSupport;
import eu.sellalin.ineoprint.ui.storage.StorageUploader;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.AccountManageActivity;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.account.SharePointAuthActivity;
import eu.sellalin.ineoprint.ui.storage.account.SharePointRemoteAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import storageserver.SharePointReplacementServer;

/**
 * SharePoint: adding an account (claims sign-in), the storage jobs, and signing in again when the
 * cookies have expired, against the replacement server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class SharePointTest {
    /**
     * Credentials the replacement server is built with; any other password is refused at sign-in.
     */
    private static final String USER = "alice@example.org";
    private static final String PASSWORD = "s3cret";
    private SharePointReplacementServer server;
    /**
     * Root of the files the server serves; tests write fixtures here and read uploads back from
     * here.
     */
    private File site;
    /**
     * Main-looper handler handed to listings, deletes and the uploader; one test checks that pause
     * callbacks arrive on this looper's thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    @Before
    public void setUp() throws Exception {
        // Starts each test with a fresh account store, so `sharePointAccounts` sees only accounts
        // the test adds.
        StorageTestSupport.freshAccounts(RuntimeEnvironment.getApplication());
        site = Files.createTempDirectory("sharepoint").toFile();
        // The folders are created first, because the file writes below do not create parent
        // directories.
        new File(site, "Shared Documents/docs").mkdirs();
        Files.write(new File(site, "Shared Documents/docs/memo.txt").toPath(), "memo".getBytes());
        Files.write(new File(site, "Shared Documents/top.txt").toPath(), "top".getBytes());
        server = new SharePointReplacementServer(site, USER, PASSWORD);
        // Points the app's SharePoint login at the local server for this test.
        System.setProperty("sharepoint.login", server.loginUrl());
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server after each test, whichever way the test ended.
        server.stop();
    }

    private static List<String> names(List<DownloadItem> items) throws Exception {
        List<String> names = new ArrayList<String>();
        for (DownloadItem item : items) {
            names.add(item.getName2());
        }
        // Sorted so assertions do not depend on the server's listing order, giving strings such as
        // `[docs, top.txt]`.
        Collections.sort(names);
        return names;
    }

    private static DownloadItem named(List<DownloadItem> items, String name) throws Exception {
        // Returns the first item whose name matches, or null if none does.
        for (DownloadItem item : items) {
            if (name.equals(item.getName2())) {
                return item;
            }
        }
        return null;
    }

    private static List<AccountDataInfo> sharePointAccounts() {
        List<AccountDataInfo> found = new ArrayList<AccountDataInfo>();
        for (AccountDataInfo info : AccountManager.getInstance().getInfoList()) {
            // Keeps only accounts whose storage type is 1.
            if (info.getStorageType() == 1) {
                found.add(info);
            }
        }
        return found;
    }

    /** Fills in the SharePoint account screen and runs the sign-in screen it starts; returns its result code. */
    private int addAccount(AccountManageActivity activity, String password) throws Exception {
        // Uses the server's own site URL; the three-argument form lets a test type a different
        // address.
        return addAccount(activity, password, server.siteUrl());
    }

    private int addAccount(AccountManageActivity activity, String password, String siteUrl) throws Exception {
        // Row 1 of the account type list is chosen, per the type order noted below.
        ListView lv = (ListView) activity.findViewById(R.id.account_list);
        // types: Drive, SharePoint, Evernote, Dropbox, SMB
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.account_edit).performClick();
        // Idling lets the edit fragment for the chosen type be added before it is looked up in
        // `edit_field`.
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.edit_field);
        ((EditText) fragment.getView().findViewById(R.id.sharepoint_domain_name_edit)).setText(siteUrl);
        ((EditText) fragment.getView().findViewById(R.id.sharepoint_user_name_edit)).setText(USER);
        ((EditText) fragment.getView().findViewById(R.id.sharepoint_password_edit)).setText(password);
        ((EditText) fragment.getView().findViewById(R.id.sharepoint_display_name_edit)).setText("Team site");
        // The button starts the sign-in activity for a result rather than saving the account
        // directly.
        fragment.getView().findViewById(R.id.buttonSharePoint).performClick();

        // Robolectric does not run the started activity, so the test takes its intent and builds
        // that activity itself.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        final ActivityController<SharePointAuthActivity> auth = Robolectric.buildActivity(SharePointAuthActivity.class, started.intent).setup();
        // The sign-in runs against the server off the main thread; waiting until the activity is
        // finishing means it has set its result.
        idleUntil(() -> auth.get().isFinishing());
        int code = shadowOf(auth.get()).getResultCode();
        // Passing the sign-in result back to the account screen is what lets it save the account
        // on success and drop it on failure.
        shadowOf(activity).receiveResult(started.intent, code, shadowOf(auth.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The tests expect 1 for a refused password and `RESULT_OK` for a good one.
        return code;
    }

    @Test
    public void addsAnAccountThroughTheSignInAndRefusesAWrongPassword() throws Exception {
        AccountManageActivity activity = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        // A wrong password gives result code 1 and stores no SharePoint account.
        assertEquals(1, addAccount(activity, "wrong"));
        assertTrue(sharePointAccounts().isEmpty());

        // A new account screen is built for the second attempt instead of reusing the one that got
        // the refusal.
        activity = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        assertEquals(Activity.RESULT_OK, addAccount(activity, PASSWORD));
        List<AccountDataInfo> accounts = sharePointAccounts();
        assertEquals(1, accounts.size());
        SharePointAccountInfo account = (SharePointAccountInfo) accounts.get(0);
        assertEquals(USER, account.getAccountName());
        assertEquals("Team site", account.getDisplayName());
        assertEquals(server.siteUrl(), account.getSiteUrl());
        // the saved cookies open the site
        FolderSource storage = StorageModuleFactory.getInstance().createStorageModule(account, null);
        // Listing the site root through the stored cookies shows that the saved cookies are valid.
        assertEquals("[Shared Documents]", names(storage.getFolder().listChildren(null, main)).toString());
    }

    @Test
    public void aSiteTypedWithHttpIsSignedInOverHttps() throws Exception {
        AccountManageActivity activity = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        assertEquals(Activity.RESULT_OK, addAccount(activity, PASSWORD, server.siteUrl().replace("https://", "http://")));
        List<AccountDataInfo> accounts = sharePointAccounts();
        assertEquals(1, accounts.size());
        assertEquals(server.siteUrl(), ((SharePointAccountInfo) accounts.get(0)).getSiteUrl());
    }

    /** Signs in through the storage class and stores the account as the account screen does. */
    private AccountDataInfo signedInAccount() throws Exception {
        // A throwaway account object with id -1 and no cookies is built just to run the sign-in.
        SharePointStorage login = new SharePointStorage(new SharePointAccountInfo(-1, USER, USER, server.siteUrl(), null, null));
        // The sign-in fills in the rtFa and FedAuth cookies read on the next line.
        login.authenticate(USER, PASSWORD, server.siteUrl());
        // The account is stored with both cookies and a display name, as the account screen would
        // store it.
        AccountManager.getInstance().addAccount(new SharePointAccountInfo(-1, USER, "Team site", server.siteUrl(),
                login.getRtFaCookie(), login.getFedAuthCookie()));
        // After `freshAccounts` this is the only SharePoint account, so index 0 is the one just
        // added.
        return sharePointAccounts().get(0);
    }

    @Test
    public void listsDownloadsUploadsCreatesFolderAndDeletes() throws Exception {
        AccountDataInfo account = signedInAccount();
        FolderSource storage = StorageModuleFactory.getInstance().createStorageModule(account, null);
        List<DownloadItem> root = storage.getFolder().listChildren(null, main);
        assertEquals("[Shared Documents]", names(root).toString());
        // The root holds only the library, so its first child is the library folder.
        Folder library = (Folder) root.get(0);
        List<DownloadItem> libraryItems = library.listChildren(null, main);
        assertEquals("[docs, top.txt]", names(libraryItems).toString());
        Folder docs = (Folder) named(libraryItems, "docs");
        List<DownloadItem> docItems = docs.listChildren(null, main);
        assertEquals("[memo.txt]", names(docItems).toString());

        // download
        ArrayList<DownloadItem> wanted = new ArrayList<DownloadItem>();
        wanted.add(named(libraryItems, "top.txt"));
        File target = Files.createTempDirectory("dl").toFile();
        // The support helper runs the download and returns one result per item; a null error means
        // the item arrived.
        List<FileDownloader.DownloadResult> downloaded = download(wanted, target);
        assertNull(downloaded.get(0).error);
        assertEquals("top", new String(Files.readAllBytes(new File(target, "top.txt").toPath())));

        // upload into the sub-folder; a name already there gets a new one
        File local = File.createTempFile("scan", ".pdf");
        Files.write(local.toPath(), "pdf bytes".getBytes());
        // Target folders come from each task's parcel, so the uploader is built without one of its
        // own.
        StorageUploader uploader = new StorageUploader(null, main);
        ArrayList<StorageUploader.UploadTask> tasks = new ArrayList<StorageUploader.UploadTask>();
        // The parcel names the target by account id and the folder's description, so both tasks go
        // to `docs`.
        UploadParcel parcel = new UploadParcel(account.getId(), docs.getDescription());
        tasks.add(uploader.new UploadTask(parcel, local.getPath(), "scan.pdf"));
        // The second task uploads under `memo.txt`, a name already in the folder.
        tasks.add(uploader.new UploadTask(parcel, local.getPath(), "memo.txt"));
        List<StorageUploader.UploadResult> uploaded = upload(uploader, tasks);
        assertNull(uploaded.get(0).exception);
        assertNull(uploaded.get(1).exception);
        File docsDir = new File(site, "Shared Documents/docs");
        assertEquals("pdf bytes", new String(Files.readAllBytes(new File(docsDir, "scan.pdf").toPath())));
        // `memo.txt` keeps its old content, so the clashing upload was stored under another name.
        assertEquals("memo", new String(Files.readAllBytes(new File(docsDir, "memo.txt").toPath())));
        // One existing file plus two uploads gives 1 + 2 = 3 entries.
        assertEquals(3, docsDir.list().length);

        // create a folder, delete a file
        docs.getSubFolder("made").send(null);
        // Sending the sub-folder request creates the folder on the server.
        assertTrue(new File(docsDir, "made").isDirectory());
        ((DownloadableFile) named(docItems, "memo.txt")).deleteNode(main);
        // Deleting through the listed file node removes `memo.txt` from the site directory.
        assertFalse(new File(docsDir, "memo.txt").exists());
    }

    @Test
    public void anItemChangedAtNoonShowsNoon() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // The default zone is set to UTC for the check and restored in `finally` so other tests
        // are unaffected.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        try {
            long noon = java.time.Instant.parse("2024-01-05T12:30:00Z").toEpochMilli();
            // The same instant is set on both the file and the folder, so both kinds of item are
            // checked.
            new File(site, "Shared Documents/top.txt").setLastModified(noon);
            new File(site, "Shared Documents/docs").setLastModified(noon);
            FolderSource storage = StorageModuleFactory.getInstance().createStorageModule(signedInAccount(), null);
            List<DownloadItem> libraryItems = ((Folder) storage.getFolder().listChildren(null, main).get(0)).listChildren(null, main);
            // The reported modified time must equal the set instant to the millisecond, with no
            // zone shift.
            assertEquals(noon, named(libraryItems, "top.txt").getModifiedTime());
            assertEquals(noon, named(libraryItems, "docs").getModifiedTime());
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** Starts the upload with a listener that notes the uploader on a cancel and the thread on a pause. */
    private static void start(StorageUploader uploader, ArrayList<StorageUploader.UploadTask> tasks, final List<Object> heard) {
        // A completion is ignored; a pause adds the current thread to `heard`, and a cancel adds
        // the uploader.
        uploader.upload(tasks, new StorageUploader.UploadListener() {
            public void onUploadComplete(ArrayList<StorageUploader.UploadResult> results) { }
            public void onItemPaused(StorageUploader.UploadTask task) { heard.add(Thread.currentThread()); }
            public void onUploadCancelled(StorageUploader u) { heard.add(u); }
        });
    }

    @Test
    public void aCancelOfAnUploadWithoutATargetTellsTheListener() throws Exception {
        StorageUploader uploader = new StorageUploader(null, main);
        ArrayList<StorageUploader.UploadTask> tasks = new ArrayList<StorageUploader.UploadTask>();
        // The task has no parcel and no local path, so there is no upload target.
        tasks.add(uploader.new UploadTask(null, null, "scan.pdf"));
        List<Object> heard = new ArrayList<Object>();
        start(uploader, tasks, heard);
        // Cancelling right after starting must reach the listener even though the task has no
        // target.
        uploader.cancelUpload();
        // Equality with a one-element list shows that the listener heard exactly one event: the
        // cancel, carrying this uploader, with no pause.
        assertEquals(Collections.singletonList(uploader), heard);
    }

    @Test
    public void transfersPausedByAnExpiredSignInTellTheListenerOnTheMainThread() throws Exception {
        AccountDataInfo account = signedInAccount();
        FolderSource storage = StorageModuleFactory.getInstance().createStorageModule(account, null);
        Folder library = (Folder) storage.getFolder().listChildren(null, main).get(0);
        // Copies the library's second listed child for the download that follows.
        ArrayList<DownloadItem> wanted = new ArrayList<DownloadItem>(library.listChildren(null, main).subList(1, 2));
        // Cookies are expired before either transfer starts, so both must pause.
        server.expireCookies();
        File local = File.createTempFile("scan", ".pdf");
        Files.write(local.toPath(), "pdf bytes".getBytes());
        StorageUploader uploader = new StorageUploader(null, main);
        ArrayList<StorageUploader.UploadTask> tasks = new ArrayList<StorageUploader.UploadTask>();
        tasks.add(uploader.new UploadTask(new UploadParcel(account.getId(), library.getDescription()), local.getPath(), "scan.pdf"));
        // Synchronized, because the listener can add entries from a thread other than the one that
        // reads them.
        final List<Object> heard = Collections.synchronizedList(new ArrayList<Object>());
        start(uploader, tasks, heard);
        idleUntil(() -> !heard.isEmpty());
        // The upload's pause callback must have run on the main looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), heard.get(0));

        new FileDownloader().download(wanted, Files.createTempDirectory("dl").toString(), new FileDownloader.DownloadListener2() {
            public void onFinished(ArrayList<FileDownloader.DownloadResult> results) { }
            public void onCancelled2(FileDownloader d) { }
            public void onItemPaused(FileDownloader.DownloadEntry e) { heard.add(Thread.currentThread()); }
        });
        // Waits for the second entry, which comes from the download's pause.
        idleUntil(() -> heard.size() > 1);
        // The download's pause callback must also run on the main looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), heard.get(1));
    }

    /** Answers the password prompt that the paused job opened from caller (after checking paused); returns its start. */
    private ShadowActivity.IntentForResult signInAgain(Activity caller, Runnable paused) throws Exception {
        final ShadowActivity shadowCaller = shadowOf(caller);
        // The paused job starts the password prompt asynchronously, so the test waits until a
        // start has been recorded.
        idleUntil(() -> shadowCaller.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowCaller.getNextStartedActivityForResult();
        // The started activity must be the remote sign-in screen.
        assertEquals(SharePointRemoteAuthActivity.class.getName(), started.intent.getComponent().getClassName());
        // The caller's check runs while the job is still paused and before the password is given.
        paused.run();

        final ActivityController<SharePointRemoteAuthActivity> remote = Robolectric.buildActivity(SharePointRemoteAuthActivity.class, started.intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The prompt's only text field takes the password.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(PASSWORD);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> remote.get().isFinishing());
        // `RESULT_SUCCESS` means the new sign-in was accepted; the caller hands the returned start
        // intent back to its activity to resume the job.
        assertEquals(SharePointRemoteAuthActivity.RESULT_SUCCESS, shadowOf(remote.get()).getResultCode());
        return started;
    }

    @Test
    public void uploadPausedByAnExpiredSignInResumesAfterSigningInAgain() throws Exception {
        SharePointAccountInfo account = (SharePointAccountInfo) signedInAccount();
        // The old FedAuth cookie is kept so the test can show that signing in again replaced it.
        String oldFedAuth = account.getFedAuth();
        File myDocuments = new File(StorageFolders.ROOT_PATH);
        // Clears My Documents before writing the file, so the screen lists only that file.
        clear(myDocuments);
        myDocuments.mkdirs();
        Files.write(new File(myDocuments, "minutes.txt").toPath(), "meeting minutes".getBytes());

        // My Documents: upload the file into the library picked in the online storage screen
        MyDocumentActivity mydoc = Robolectric.buildActivity(MyDocumentActivity.class, new Intent()).setup().get();
        waitIdle(mydoc);
        tap(mydoc, "minutes.txt", true);
        menu(mydoc, R.id.upload);
        ShadowActivity.IntentForResult picker = shadowOf(mydoc).getNextStartedActivityForResult();
        // Opens the online storage screen from the picker intent My Documents started.
        OnlineStorageActivity online = openAccount(picker.intent);
        tap(online, "Shared Documents", false);
        menu(online, R.id.select_files);
        // Picking the library and confirming returns `RESULT_OK` together with the chosen target.
        assertEquals(Activity.RESULT_OK, shadowOf(online).getResultCode());

        // the sign-in has expired by the time the upload runs: the upload pauses and asks for the password
        server.expireCookies();
        // The picker result is delivered only after the cookies have expired, so the upload starts
        // with a stale sign-in.
        shadowOf(mydoc).receiveResult(picker.intent, Activity.RESULT_OK, shadowOf(online).getResultIntent());
        // While the job is paused, the file must not be on the server.
        ShadowActivity.IntentForResult started = signInAgain(mydoc, () -> assertFalse(new File(site, "Shared Documents/minutes.txt").exists()));
        SharePointAccountInfo saved = (SharePointAccountInfo) AccountManager.getInstance().getInfo(account.getId());
        // The stored account now carries a different FedAuth cookie from the one signed in before
        // expiry.
        assertFalse(oldFedAuth.equals(saved.getFedAuth()));

        // back in My Documents the paused upload goes on with the new sign-in
        shadowOf(mydoc).receiveResult(started.intent, SharePointRemoteAuthActivity.RESULT_SUCCESS, null);
        final File uploaded = new File(site, "Shared Documents/minutes.txt");
        // The resumed upload runs in the background, so the test waits for the file to appear on
        // the server.
        idleUntil(() -> uploaded.exists());
        waitIdle(mydoc);
        // The uploaded file holds the local file's content.
        assertEquals("meeting minutes", new String(Files.readAllBytes(uploaded.toPath())));
    }

    @Test
    public void downloadPausedByAnExpiredSignInResumesAfterSigningInAgain() throws Exception {
        signedInAccount();
        // Downloads go to an empty folder, so its entries can be counted at the end.
        File target = emptyDownloads();
        OnlineStorageActivity online = openAccount(new Intent());
        tap(online, "Shared Documents", false);
        tap(online, "top.txt", true);
        menu(online, R.id.download);
        ShadowActivity.IntentForResult picker = shadowOf(online).getNextStartedActivityForResult();

        // the sign-in has expired by the time the download runs: it pauses and asks for the password
        server.expireCookies();
        // The folder picker's result names the empty target folder as a file URI.
        shadowOf(online).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(target)));
        final File downloaded = new File(target, "top.txt");
        // While paused, the file must be absent or empty.
        ShadowActivity.IntentForResult started = signInAgain(online, () -> assertFalse(downloaded.exists() && downloaded.length() > 0));

        // the paused download goes on with the new sign-in
        shadowOf(online).receiveResult(started.intent, SharePointRemoteAuthActivity.RESULT_SUCCESS, null);
        // Waits until the resumed download has written bytes.
        idleUntil(() -> downloaded.length() > 0);
        waitIdle(online);
        assertEquals("top", new String(Files.readAllBytes(downloaded.toPath())));
        // Exactly one entry in the folder means the resumed download wrote a single file, not a
        // second copy.
        assertEquals(1, target.list().length);
    }
}
