/*
 * Links an account of storage type 6 and runs its storage jobs against
 * LightStorageReplacementServer. setUp switches the default locale to Japanese, which the account
 * list needs to show this type's row. It also swaps in an HTTPS socket factory from the server's
 * SSL context; tearDown restores both. Linking drives LightStorageAuthActivity's WebView: the test
 * fetches the sign-in page itself and hands the 302 Location it returns to the WebView's client.
 * The first test then uses the FolderSource API directly, and the second uses
 * OnlineStorageActivity.
 */
package eu.sellalin.ineoprint.ui.storage.lightstorage;

import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.download;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.upload;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.openAccount;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.deleteShown;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.downloadShown;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.emptyDownloads;
import static eu.sellalin.ineoprint.ui.storage.StorageTestSupport.idleUntil;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.shownNames;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import eu.sellalin.ineoprint.R;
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
import eu.sellalin.ineoprint.ui.storage.account.LightStorageAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import storageserver.LightStorageReplacementServer;

/**
 * LightStorage (Japanese locale only): linking an account through the sign-in page and the
 * storage jobs, against the replacement server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class LightStorageTest {
    private LightStorageReplacementServer server;
    private File storageDir;
    /**
     * Captured when the instance is built, before setUp changes the default, so tearDown can put
     * the original back.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Saved so tearDown can restore the process-wide HTTPS factory for later tests.
     */
    private SSLSocketFactory defaultFactory;
    /**
     * Main-looper handler given to listChildren, deleteNode and the uploader.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    @Before
    public void setUp() throws Exception {
        StorageTestSupport.freshAccounts(RuntimeEnvironment.getApplication());
        storageDir = Files.createTempDirectory("lightstorage").toFile();
        server = new LightStorageReplacementServer(storageDir);
        System.setProperty("lightstorage.api", server.apiUrl());
        System.setProperty("lightstorage.auth", server.authUrl());
        // this machine trusts the replacement server's certificate
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        // Process-wide: every HttpsURLConnection opened after this, including followSignInPage's,
        // uses the server's SSL context until tearDown.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
        // Set before any AccountManageActivity is built, because the account rows are chosen when
        // that screen is built.
        Locale.setDefault(Locale.JAPANESE);
    }

    @After
    public void tearDown() {
        // Undoes setUp's global changes before stopping the server.
        Locale.setDefault(locale);
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.stop();
    }

    /**
     * Keeps the listing's own order, so callers locate items with indexOf instead of relying on
     * position.
     */
    private static List<String> names(List<DownloadItem> items) throws Exception {
        List<String> names = new ArrayList<String>();
        for (DownloadItem item : items) {
            names.add(item.getName2());
        }
        return names;
    }

    /** What the sign-in page does when the user approves: it redirects to the app's redirect URI. */
    private static String followSignInPage(String pageUrl) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(pageUrl).openConnection();
        // Without this, the connection would follow the 302 itself; with it, the redirect response
        // and its Location header come back to the caller.
        connection.setInstanceFollowRedirects(false);
        // The page must answer with a redirect; any other status fails the link step here.
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }

    private AccountDataInfo linkAccount() throws Exception {
        AccountManageActivity activity = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        ListView lv = (ListView) activity.findViewById(R.id.account_list);
        // the sixth type row, shown in the Japanese locale only
        lv.getAdapter().getView(5, null, lv).findViewById(R.id.account_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.edit_field);
        fragment.getView().findViewById(R.id.linkbutton).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        final ActivityController<LightStorageAuthActivity> auth = Robolectric.buildActivity(LightStorageAuthActivity.class, started.intent).setup();
        // The WebView is read by reflection, so renaming LightStorageAuthActivity's "webView"
        // field breaks this with NoSuchFieldException.
        WebView webView = findWebView(auth.get());
        // The last URL the auth activity loaded during setup is the sign-in page, and its redirect
        // target is what the app receives on approval.
        String redirect = followSignInPage(shadowOf(webView).getLastLoadedUrl());
        // Gives the activity's WebViewClient the redirect as if the page had navigated there, so
        // the activity can take the code from it and finish.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        idleUntil(() -> auth.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auth.get()).getResultCode());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(auth.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        fragment = activity.getSupportFragmentManager().findFragmentById(R.id.edit_field);
        ((EditText) fragment.getView().findViewById(R.id.lightstorage_display_name_edit)).setText("My LightStorage");
        fragment.getView().findViewById(R.id.buttonPositiveLightStorage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (AccountDataInfo info : AccountManager.getInstance().getInfoList()) {
            // Returns the first account with storage type 6, or null if linking saved none.
            if (info.getStorageType() == 6) {
                return info;
            }
        }
        return null;
    }

    private static WebView findWebView(Activity activity) throws Exception {
        java.lang.reflect.Field field = LightStorageAuthActivity.class.getDeclaredField("webView");
        field.setAccessible(true);
        return (WebView) field.get(activity);
    }

    @Test
    public void linksAnAccountAndListsDownloadsUploadsAndDeletes() throws Exception {
        new File(storageDir, "docs").mkdirs();
        Files.write(new File(storageDir, "docs/memo.txt").toPath(), "memo".getBytes());
        Files.write(new File(storageDir, "top.txt").toPath(), "top".getBytes());
        AccountDataInfo account = linkAccount();
        assertNotNull(account);

        // The factory is given a null context here; only the account is needed to build the
        // storage module.
        final FolderSource storage = StorageModuleFactory.getInstance().createStorageModule(account, null);
        // an expired access token is refreshed and the listing goes on
        server.expireAccessTokens();
        List<DownloadItem> root = storage.getFolder().listChildren(null, main);
        assertEquals(2, root.size());
        assertTrue(names(root).contains("docs"));
        // "docs" is a directory on the server, so its list item is a Folder.
        Folder docs = (Folder) root.get(names(root).indexOf("docs"));
        assertEquals("[memo.txt]", names(docs.listChildren(null, main)).toString());

        ArrayList<DownloadItem> wanted = new ArrayList<DownloadItem>();
        wanted.add(root.get(names(root).indexOf("top.txt")));
        File target = Files.createTempDirectory("dl").toFile();
        // The shared download helper returns one result per item, and a null error means the file
        // was written.
        List<FileDownloader.DownloadResult> downloaded = download(wanted, target);
        assertNull(downloaded.get(0).error);
        assertEquals("top", new String(Files.readAllBytes(new File(target, "top.txt").toPath())));

        File local = File.createTempFile("scan", ".pdf");
        Files.write(local.toPath(), "pdf bytes".getBytes());
        // The uploader is built with no context; results are posted to the main handler.
        StorageUploader uploader = new StorageUploader(null, main);
        ArrayList<StorageUploader.UploadTask> tasks = new ArrayList<StorageUploader.UploadTask>();
        // The target folder goes into the parcel as docs.getDescription() together with the
        // account id, and the file keeps its local path.
        tasks.add(uploader.new UploadTask(new UploadParcel(account.getId(), docs.getDescription()), local.getPath(), "scan.pdf"));
        List<StorageUploader.UploadResult> uploaded = upload(uploader, tasks);
        assertNull(uploaded.get(0).exception);
        // The upload is checked on the server's disk: docs/scan.pdf must hold the local bytes.
        assertEquals("pdf bytes", new String(Files.readAllBytes(new File(storageDir, "docs/scan.pdf").toPath())));

        ((DownloadableFile) wanted.get(0)).deleteNode(main);
        assertFalse(new File(storageDir, "top.txt").exists());
    }

    @Test
    public void subFolderOpensInOnlineStorageWithItsOwnFilesAndTakesADownloadAndADelete() throws Exception {
        new File(storageDir, "docs/sub").mkdirs();
        Files.write(new File(storageDir, "docs/sub/inner.txt").toPath(), "inner".getBytes());
        Files.write(new File(storageDir, "top.txt").toPath(), "top".getBytes());
        linkAccount();
        // Target directory for the download, as returned by emptyDownloads.
        File target = emptyDownloads();

        // An empty intent opens the online storage screen for browsing rather than for picking.
        OnlineStorageActivity online = openAccount(new Intent());
        tap(online, "docs", false);
        // Only "sub" is shown inside docs: the screen lists each folder's own children and not
        // deeper files.
        assertEquals(Arrays.asList("sub"), shownNames(online));
        tap(online, "sub", false);
        assertEquals(Arrays.asList("inner.txt"), shownNames(online));

        File downloaded = downloadShown(online, "inner.txt", target);
        assertEquals("inner", new String(Files.readAllBytes(downloaded.toPath())));

        deleteShown(online, "inner.txt");
        assertFalse(new File(storageDir, "docs/sub/inner.txt").exists());
    }
}
