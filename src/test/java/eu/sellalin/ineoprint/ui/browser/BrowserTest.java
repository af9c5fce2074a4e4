/*
 * Drives the app's browser, bookmark and history screens, integration-app registration and
 * settings, and billing screen under Robolectric by building activities, clicking views, menus and
 * dialogs, then checking started intents, result codes, provider and database rows and files on
 * disk. Shared helpers advance the main looper, load a page from loopback, press the file name
 * dialog's OK button, and serve a file over a loopback HTTP server on a free port. Static state of
 * the integration registry is wiped around every test, and AsyncTask work runs synchronously, so
 * each test starts from an empty registry and finished background work.
 */
package eu.sellalin.ineoprint.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.browser.bookmark.BookmarkActivity;
import eu.sellalin.ineoprint.ui.browser.bookmark.BookmarkCompat;
import eu.sellalin.ineoprint.ui.browser.bookmark.BookmarkItem;
import eu.sellalin.ineoprint.ui.browser.bookmark.HistoryActivity;
import eu.sellalin.ineoprint.ui.browser.bookmark.HistoryDatabase;
import eu.sellalin.ineoprint.ui.browser.bookmark.HistoryDateActivity;
import eu.sellalin.ineoprint.ui.browser.web.WebBrowserActivity;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppManager;
import eu.sellalin.ineoprint.ui.integration.IntegrationInfoDbHelper;
import eu.sellalin.ineoprint.ui.integration.IntentAppSettingsActivity;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherActivity;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.print.PrintActivity;
import eu.sellalin.ineoprint.ui.scan.ScanFileUtils;
import eu.sellalin.ineoprint.ui.settings.billing.BillingSettingActivity;
import eu.sellalin.ineoprint.ui.storage.StorageModuleFactory;
import eu.sellalin.ineoprint.ui.storage.UploadParcel;
import eu.sellalin.ineoprint.ui.storage.account.AccountDataInfo;
import eu.sellalin.ineoprint.ui.storage.account.AccountManager;
import eu.sellalin.ineoprint.ui.storage.dropbox.DropboxAccountInfo;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** The browser: address bar, history, bookmarks, integration apps and the billing screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * Carrying both annotations, the method runs before and after every test, so the cleared
     * statics hold when a test starts and when it leaves.
     */
    @Before
    @After
    public void freshState() {
        // The integration registry keeps its app list in statics for the process; each test starts
        // with its own empty database, so the cache starts empty too. Background tasks run in line.
        ReflectionHelpers.setStaticField(IntegrationAppManager.class, "instance", null);
        // Fields are named by string, so renaming any of them in IntegrationAppManager or
        // IntegrationInfoDbHelper makes this reflection fail at run time for every test in the
        // class.
        ReflectionHelpers.setStaticField(IntegrationAppManager.class, "appList", null);
        ReflectionHelpers.setStaticField(IntegrationAppManager.class, "defaultApp", null);
        ReflectionHelpers.setStaticField(IntegrationInfoDbHelper.class, "instance", null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Advances the paused main looper's clock by one second and runs whatever falls due in that
     * time; work posted with a longer delay stays queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** A browser that has finished loading a page from loopback. */
    private static WebBrowserActivity browserWithPage() {
        // setup() takes the activity through create, start, resume and visible before the address
        // is typed.
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        typeAndEnter(browser, "127.0.0.1:8080/page.html");
        idle();
        // Save and download tests write into or list this folder, so it must exist; mkdirs changes
        // nothing if it is already there.
        new File(StorageFolders.ROOT_PATH).mkdirs();
        return browser;
    }

    /** Presses OK in the file name dialog that the browser shows before saving. */
    private static void confirmFileNameDialog(WebBrowserActivity browser) {
        idle();
        // The tag must be the one the browser uses when it shows the dialog, or findFragmentByTag
        // yields null and the next line throws.
        DialogFragment nameDialog = (DialogFragment) browser.getSupportFragmentManager()
                .findFragmentByTag("scan_register_file_name_dialog_title");
        ((AlertDialog) nameDialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the save or download started by the OK button run its posted work before the caller
        // checks files.
        idle();
    }

    private static void typeAndEnter(WebBrowserActivity browser, String text) {
        ((EditText) browser.findViewById(R.id.browser_edit)).setText(text);
        // Only the key-up event is sent; the tests rely on the browser acting on it with no
        // key-down before it.
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void typedAddressIsLoadedAndFinishedPagesGoToHistory() {
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        WebView web = browser.findViewById(R.id.browser_web);
        typeAndEnter(browser, "127.0.0.1:8080/page.html");
        idle();
        assertEquals("http://127.0.0.1:8080/page.html", shadowOf(web).getLastLoadedUrl());
        // Every page in this test finishes on the same day, so history groups them under one date.
        ArrayList<BookmarkItem> days = new HistoryDatabase(browser).getDates();
        assertEquals(1, days.size());
        ArrayList<BookmarkItem> pages = new HistoryDatabase(browser).queryEntries("SELECT title, url FROM history");
        // the start page (about:blank) finished first
        assertEquals("http://127.0.0.1:8080/page.html", pages.get(pages.size() - 1).getUrl());

        // With this search URL stored, text that is not an address is sent to search; the checks
        // fix only the prefix and the q parameter at the end, leaving anything between them free.
        AppPreferences.getInstance().saveString(browser, "web_search_url", "http://127.0.0.1:8080/search?hl=");
        typeAndEnter(browser, "printers");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://127.0.0.1:8080/search?hl="));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&q=printers"));

        typeAndEnter(browser, "127.0.0.1:8080/first.html");
        idle();
        typeAndEnter(browser, "127.0.0.1:8080/second.html");
        idle();
        EditText address = browser.findViewById(R.id.browser_edit);
        // Back and forward are checked through the address bar text, which must follow the page
        // the WebView moves to.
        browser.findViewById(R.id.btn_back).performClick();
        idle();
        assertEquals("http://127.0.0.1:8080/first.html", address.getText().toString());
        browser.findViewById(R.id.btn_forward).performClick();
        idle();
        assertEquals("http://127.0.0.1:8080/second.html", address.getText().toString());
        browser.findViewById(R.id.btn_reload).performClick();
        // Reload is counted on the WebView shadow; the test expects exactly one call after one
        // click.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        browser.findViewById(R.id.btn_home).performClick();
        // Home leaves the browser by starting the launcher activity.
        assertEquals(KMLauncherActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void javascriptUrlHandedInIsRefused() {
        // The URL arrives in the DATA_URL extra read at start; the check only demands that nothing
        // starting with javascript was loaded, not which page loads instead.
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), WebBrowserActivity.class)
                .putExtra("DATA_URL", "javascript:alert(1)");
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.browser_web);
        assertFalse(shadowOf(web).getLastLoadedUrl().startsWith("javascript"));
    }

    @Test
    public void bookmarkAddedThroughTheDialogIsStored() {
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        browser.findViewById(R.id.btn_add).performClick();
        android.app.AlertDialog dialog = null;
        // Every dialog shown so far is scanned and the last one holding the title field is kept;
        // if none has it, dialog stays null and the next line throws.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.findViewById(R.id.bookmark_add_title) != null) {
                dialog = (android.app.AlertDialog) shown;
            }
        }
        ((EditText) dialog.findViewById(R.id.bookmark_add_title)).setText("Local page");
        ((EditText) dialog.findViewById(R.id.bookmark_add_url)).setText("http://127.0.0.1:8080/");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // With no selection, the provider returns all bookmark rows; the first row is expected to
        // carry the URL typed into the dialog.
        android.database.Cursor cursor = browser.getContentResolver().query(BookmarkCompat.getBookmarksUri(), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("http://127.0.0.1:8080/", cursor.getString(cursor.getColumnIndex(BookmarkCompat.getUrlColumn())));
        cursor.close();
    }

    @Test
    public void bookmarkListLoadsOneAndDeletesAfterConfirmation() {
        Context context = ApplicationProvider.getApplicationContext();
        for (String name : new String[] {"one", "two"}) {
            android.content.ContentValues values = new android.content.ContentValues();
            // The bookmark column is set to "1" so both rows count as bookmarks when the list
            // loads them.
            values.put(BookmarkCompat.getBookmarkColumn(), "1");
            values.put(BookmarkCompat.getTitleColumn(), name);
            values.put(BookmarkCompat.getUrlColumn(), "http://127.0.0.1:8080/" + name + ".html");
            context.getContentResolver().insert(BookmarkCompat.getBookmarksUri(), values);
        }
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        browser.findViewById(R.id.btn_bookmark).performClick();
        Intent open = shadowOf(browser).getNextStartedActivityForResult().intent;

        BookmarkActivity list = Robolectric.buildActivity(BookmarkActivity.class, open).setup().get();
        ListView rows = list.findViewById(R.id.bookmark_listview);
        // Two bookmarks give three rows, so one extra row precedes them; position 2 is then the
        // second bookmark, "two".
        assertEquals(3, rows.getAdapter().getCount());
        rows.performItemClick(null, 2, 2);
        // Hands the list's result back to the browser by hand, which must then load the picked
        // URL.
        shadowOf(browser).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("http://127.0.0.1:8080/two.html", shadowOf((WebView) browser.findViewById(R.id.browser_web)).getLastLoadedUrl());

        // A second list built from the same intent is used for editing; long-clicking position 1
        // picks the first bookmark, "one".
        BookmarkActivity edit = Robolectric.buildActivity(BookmarkActivity.class, open).setup().get();
        ListView editRows = edit.findViewById(R.id.bookmark_listview);
        editRows.getOnItemLongClickListener().onItemLongClick(editRows, null, 1, 1);
        // The action mode is read from the activity's private field, so renaming actionMode breaks
        // this line.
        ActionMode mode = ReflectionHelpers.getField(edit, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After the confirmed delete, three rows drop to two, and the provider must hold only
        // "two".
        assertEquals(2, editRows.getAdapter().getCount());
        android.database.Cursor left = context.getContentResolver().query(BookmarkCompat.getBookmarksUri(), null, null, null, null);
        assertTrue(left.moveToFirst());
        assertEquals("two", left.getString(left.getColumnIndex(BookmarkCompat.getTitleColumn())));
        assertFalse(left.moveToNext());
        left.close();
    }

    private static Intent registration(String name, String packageAndClass) {
        // packageAndClass is a package name and a class name joined by a comma; the remaining
        // extras are fixed flag values and the supported file type pdf.
        return new Intent(ApplicationProvider.getApplicationContext(), IntentAppSettingsActivity.class)
                .putExtra("param_app_name", name).putExtra("param_icon_disp", 1).putExtra("param_menu_disp", 1)
                .putExtra("param_multi_files", 1).putExtra("param_support_files", "pdf")
                .putExtra("param_package_class_name", packageAndClass);
    }

    @Test
    public void anotherAppRegistersOnceAndBadParametersAreRefused() {
        Activity first = Robolectric.buildActivity(IntentAppSettingsActivity.class, registration("Viewer", "com.example.viewer,com.example.viewer.Main")).setup().get();
        // A first valid registration answers RESULT_OK and adds one app to the menu list.
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertEquals(1, IntegrationAppManager.getInstance(first, false).getMenuApps().size());

        Activity again = Robolectric.buildActivity(IntentAppSettingsActivity.class, registration("Viewer", "com.example.viewer,com.example.viewer.Main")).setup().get();
        // Registering the same app a second time answers result code 2 instead of OK.
        assertEquals(2, shadowOf(again).getResultCode());

        Activity bad = Robolectric.buildActivity(IntentAppSettingsActivity.class, registration("Viewer", "no-class")).setup().get();
        // A value without the comma-separated class part is refused with result code 1.
        assertEquals(1, shadowOf(bad).getResultCode());
    }

    @Test
    public void registeredAppIsCountedByTheRegistryList() {
        Activity first = Robolectric.buildActivity(IntentAppSettingsActivity.class, registration("Viewer", "com.example.viewer,com.example.viewer.Main")).setup().get();
        android.widget.ListView list = first.findViewById(R.id.intent_app_registry_listview);
        // Both counts are read after the one registration, so the list shows exactly the apps the
        // registry calls printable.
        assertEquals(IntegrationAppManager.getInstance(first, false).getPrintableApps().size(), list.getAdapter().getCount());
    }

    @Test
    public void pageIsSentToTheChosenIntegrationApp() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // Another app on the device answers the ACTIVATE action with an exported activity.
        android.content.ComponentName viewer = new android.content.ComponentName("com.example.viewer", "com.example.viewer.Main");
        // The package manager learns an exported activity that accepts the ACTIVATE action with
        // the default category, so an intent sent to it can resolve.
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.addActivityIfNotPresent(viewer);
        // The stored ActivityInfo is copied, marked exported and written back, since
        // addActivityIfNotPresent registers it without that flag.
        android.content.pm.ActivityInfo exported = new android.content.pm.ActivityInfo(context.getPackageManager().getActivityInfo(viewer, 0));
        exported.exported = true;
        packages.addOrUpdateActivity(exported);
        android.content.IntentFilter activate = new android.content.IntentFilter("eu.sellalin.ineoprint.action.ACTIVATE");
        activate.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(viewer, activate);
        Robolectric.buildActivity(IntentAppSettingsActivity.class, registration("Viewer", "com.example.viewer,com.example.viewer.Main")).setup();
        IntentAppSettingsActivity settings = Robolectric.buildActivity(IntentAppSettingsActivity.class).setup().get();
        CheckBox chooseEachTime = settings.findViewById(R.id.settings_intent_selection_switch);
        // setChecked notifies its listener only when the state changes, so unchecking first makes
        // sure checking fires the listener with true.
        chooseEachTime.setChecked(false);
        chooseEachTime.setChecked(true);

        WebBrowserActivity browser = browserWithPage();
        browser.findViewById(R.id.btn_print).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Position 2 of the print menu is the entry that hands the page to the registered app in
        // this setup.
        menu.getListView().performItemClick(null, 2, 2);
        menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent sent = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals("eu.sellalin.ineoprint.action.ACTIVATE", sent.getAction());
        assertEquals("com.example.viewer.Main", sent.getComponent().getClassName());
        // The page goes out as a list of file Uris under the content extra, and the first must
        // already exist as a file.
        ArrayList<android.net.Uri> content = sent.getParcelableArrayListExtra("content");
        assertTrue(new File(content.get(0).getPath()).isFile());
    }

    @Test
    public void purchaseEndsUnpaidAndThePaidStepStaysClosed() {
        BillingSettingActivity billing = Robolectric.buildActivity(BillingSettingActivity.class).setup().get();
        billing.findViewById(R.id.settings_mail_abilling_button_layout_buy).performClick();
        idle();
        // Buying on this setup ends in an error dialog whose title is the billing error label.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(billing.getString(R.string.km_billing_error_title_label),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // No activity is started for a result, so the paid step is never reached.
        assertEquals(null, shadowOf(billing).getNextStartedActivityForResult());
    }

    @Test
    public void historyListsDaysOpensAPageDeletesADayAndClearsAll() {
        Context context = ApplicationProvider.getApplicationContext();
        HistoryDatabase db = new HistoryDatabase(context);
        // Rows are written straight into the history table with two different dates, giving two
        // days in the list.
        db.executeSqlChange("INSERT INTO history(date, title, url) VALUES ('2026-01-02', 'Old', 'http://127.0.0.1:8080/old.html');");
        db.executeSqlChange("INSERT INTO history(date, title, url) VALUES ('2026-03-04', 'New', 'http://127.0.0.1:8080/new.html');");

        HistoryDateActivity days = Robolectric.buildActivity(HistoryDateActivity.class).setup().get();
        ListView dayList = days.findViewById(R.id.bookmark_listview);
        assertEquals(2, dayList.getAdapter().getCount());
        // Position 0 is expected to be the earlier of the two days, whose date travels on in
        // DATA_DATE.
        dayList.performItemClick(null, 0, 0);
        Intent dayIntent = shadowOf(days).getNextStartedActivityForResult().intent;
        assertEquals("2026-01-02", dayIntent.getStringExtra("DATA_DATE"));

        HistoryActivity pages = Robolectric.buildActivity(HistoryActivity.class, dayIntent).setup().get();
        ListView pageList = pages.findViewById(R.id.bookmark_listview);
        // That day holds one page; clicking it returns RESULT_OK with the page URL in DATA_URL.
        assertEquals(1, pageList.getAdapter().getCount());
        pageList.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(pages).getResultCode());
        Intent picked = shadowOf(pages).getResultIntent();
        assertEquals("http://127.0.0.1:8080/old.html", picked.getStringExtra("DATA_URL"));
        // The picked page goes back up through the day list to the caller.
        shadowOf(days).receiveResult(dayIntent, Activity.RESULT_OK, picked);
        // On receiving the picked page, the day list finishes and passes the same URL on as its
        // own result.
        assertTrue(days.isFinishing());
        assertEquals("http://127.0.0.1:8080/old.html", shadowOf(days).getResultIntent().getStringExtra("DATA_URL"));

        HistoryActivity dayToDelete = Robolectric.buildActivity(HistoryActivity.class, dayIntent).setup().get();
        // The delete menu item on a day's page list, once confirmed, empties that day: its list
        // shows zero rows and two dates drop to one.
        shadowOf(dayToDelete).clickMenuItem(R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, ((ListView) dayToDelete.findViewById(R.id.bookmark_listview)).getAdapter().getCount());
        assertEquals(1, db.getDates().size());

        HistoryDateActivity clearAll = Robolectric.buildActivity(HistoryDateActivity.class).setup().get();
        // The same menu item on the day list clears all history, so no dates remain.
        shadowOf(clearAll).clickMenuItem(R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, db.getDates().size());
    }

    /** A loopback HTTP server that serves body as /files/report.pdf. */
    private static HttpServer serve(byte[] body) throws java.io.IOException {
        // Port 0 lets the system choose a free port and backlog 0 takes the system default;
        // callers read the real port from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/files/report.pdf", exchange -> {
            // The response is sent with a fixed length equal to the body, then the try block
            // closes the body stream, which ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** A link to the served file is followed (the page's download request) and its name confirmed. */
    private static void downloadLink(WebBrowserActivity browser, HttpServer server) {
        // The query part is added to the served path; the saved tests still expect the file name
        // report.pdf.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/report.pdf?v=1";
        // Calls the WebView's download listener as a page link would, with user agent, no content
        // disposition, the pdf MIME type and length 0, in the order the listener takes them.
        shadowOf((WebView) browser.findViewById(R.id.browser_web)).getDownloadListener()
                .onDownloadStart(url, "test", null, "application/pdf", 0);
        confirmFileNameDialog(browser);
    }

    @Test
    public void linkedFileIsDownloadedIntoMyDocumentsThroughTheNameDialog() throws Exception {
        byte[] body = "%PDF-1.4 served from loopback".getBytes("UTF-8");
        HttpServer server = serve(body);
        try {
            WebBrowserActivity browser = browserWithPage();
            File saved = new File(StorageFolders.ROOT_PATH, "report.pdf");
            // Any earlier copy is removed so isFile below proves that this download wrote the
            // file.
            saved.delete();
            downloadLink(browser, server);

            assertTrue(saved.isFile());
            assertEquals(new String(body, "UTF-8"), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
            NotificationManager notifications = (NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE);
            // A finished download leaves exactly one notification.
            assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void linkedFileIsDownloadedStraightIntoAnOnlineStorageFolder() throws Exception {
        File drive = Files.createTempDirectory("dropbox").toFile();
        // The storage root property is set before the account is made, and the test then expects
        // the upload to show up in this temporary directory.
        System.setProperty("dropbox.root", drive.getPath());
        Context context = ApplicationProvider.getApplicationContext();
        AccountManager.getInstance().initialize(context);
        AccountManager.getInstance().addAccount(new DropboxAccountInfo(-1, "Dropbox user", "box", "key", "secret", "1"));
        java.util.List<AccountDataInfo> accounts = AccountManager.getInstance().getInfoList();
        // The account just added is taken as the last entry of the info list.
        AccountDataInfo account = accounts.get(accounts.size() - 1);
        // The chosen save folder: the root of the account's storage, as the storage picker hands it on.
        UploadParcel rootFolder = new UploadParcel(account, StorageModuleFactory.getInstance().createStorageModule(account, context).getFolder());
        LauncherSettingPrefs.setScanRegisterDefaultDirectory(context, ScanFileUtils.encodeUploadParcel(rootFolder));

        byte[] body = "%PDF-1.4 served from loopback".getBytes("UTF-8");
        HttpServer server = serve(body);
        try {
            WebBrowserActivity browser = browserWithPage();
            downloadLink(browser, server);
            File uploaded = new File(drive, "report.pdf");
            long end = System.currentTimeMillis() + 20000;
            // The upload finishes on a background thread, so the loop waits up to 20000 ms, idling
            // the main looper each round so posted callbacks run; if the file never appears,
            // readAllBytes below throws and the test fails.
            while (!uploaded.isFile() && System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(20);
            }
            idle();
            assertEquals(new String(body, "UTF-8"), new String(Files.readAllBytes(uploaded.toPath()), "UTF-8"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pageIsSavedAsPdfIntoMyDocuments() throws Exception {
        WebBrowserActivity browser = browserWithPage();
        // File names present before saving are kept so the new pdf can be told apart from older
        // files in the folder.
        java.util.List<String> before = java.util.Arrays.asList(new File(StorageFolders.ROOT_PATH).list());
        browser.findViewById(R.id.btn_save).performClick();
        confirmFileNameDialog(browser);

        File[] pdfs = new File(StorageFolders.ROOT_PATH).listFiles((dir, name) -> name.endsWith(".pdf") && !before.contains(name));
        assertEquals(1, pdfs.length);
        byte[] head = new byte[4];
        // Only the first four bytes are compared; a file shorter than four bytes makes arraycopy
        // throw.
        System.arraycopy(Files.readAllBytes(pdfs[0].toPath()), 0, head, 0, 4);
        assertEquals("%PDF", new String(head, "US-ASCII"));
    }

    @Test
    public void pageIsPrintedFittedSplitOrCapturedThroughPrintActivity() {
        WebBrowserActivity browser = browserWithPage();
        // With no integration app installed, the app's start stores "no app selection", so the
        // print button offers the print menu.
        IntegrationInfoDbHelper.getInstance(browser).getSelection();
        IntegrationInfoDbHelper.getInstance(browser).updateSelection(0);
        // Each of the first three menu positions is chosen in turn, and all of them must start the
        // print screen the same way.
        for (int mode = 0; mode < 3; mode++) {
            browser.findViewById(R.id.btn_print).performClick();
            AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
            menu.getListView().performItemClick(null, mode, mode);
            menu.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();

            Intent print = shadowOf(browser).getNextStartedActivity();
            assertEquals(PrintActivity.class.getName(), print.getComponent().getClassName());
            // Every mode passes screen_id 91 and both a data file and a landscape file that exist
            // on disk.
            assertEquals(91, print.getIntExtra("screen_id", 0));
            assertTrue(new File(print.getData().getPath()).isFile());
            android.net.Uri landscape = print.getParcelableExtra("extra_print_file_landscape");
            assertTrue(new File(landscape.getPath()).isFile());
        }
    }

    @Test
    public void integrationAppsAreListedChosenAsDefaultAndDeleted() {
        Robolectric.buildActivity(IntentAppSettingsActivity.class, registration("Viewer", "com.example.viewer,com.example.viewer.Main")).setup();
        Robolectric.buildActivity(IntentAppSettingsActivity.class, registration("Editor", "com.example.editor,com.example.editor.Main")).setup();

        IntentAppSettingsActivity settings = Robolectric.buildActivity(IntentAppSettingsActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.intent_app_registry_listview);
        // Two registered apps give two rows in the settings list.
        assertEquals(2, list.getAdapter().getCount());

        // Idling first lets the list finish its posted work so getChildAt finds the rows.
        idle();
        ((CheckBox) list.getChildAt(1).findViewById(R.id.settings_intent_app_default_checkbox)).setChecked(true);
        assertEquals("Editor", IntegrationAppManager.getInstance(settings, false).getDefaultApp().getAppName());

        idle();
        // A long click on row 1 starts the action mode whose delete item, once confirmed in
        // DelDialogFragment, removes Editor.
        list.getChildAt(1).findViewById(R.id.settings_intent_app_line).performLongClick();
        ActionMode mode = ReflectionHelpers.getField(settings, "actionMode");
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        idle();
        DialogFragment confirm = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("DelDialogFragment");
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        ArrayList<String> left = new ArrayList<String>();
        for (eu.sellalin.ineoprint.ui.integration.IntegrationAppInfo app : IntegrationAppManager.getInstance(settings, false).getMenuApps()) {
            left.add(app.getAppName());
        }
        assertEquals("[Viewer]", left.toString());
        assertEquals(1, ((ListView) settings.findViewById(R.id.intent_app_registry_listview)).getAdapter().getCount());
        // After the default app is deleted, the remaining app, Viewer, becomes the default.
        assertEquals("Viewer", IntegrationAppManager.getInstance(settings, false).getDefaultApp().getAppName());
    }
}
