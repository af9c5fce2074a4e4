package eu.sellalin.ineoprint.ui.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.browser.bookmark.BookmarkCompat;
import eu.sellalin.ineoprint.ui.browser.bookmark.BookmarkItem;
import eu.sellalin.ineoprint.ui.browser.bookmark.HistoryDatabase;
import eu.sellalin.ineoprint.ui.browser.web.WebBrowserActivity;
import eu.sellalin.ineoprint.ui.integration.IntegrationAppManager;
import eu.sellalin.ineoprint.ui.integration.IntentAppSettingsActivity;
import eu.sellalin.ineoprint.ui.settings.billing.BillingSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The browser: address bar, history, bookmarks, integration apps and the billing screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    private static void typeAndEnter(WebBrowserActivity browser, String text) {
        ((EditText) browser.findViewById(R.id.browser_edit)).setText(text);
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void typedAddressIsLoadedAndFinishedPagesGoToHistory() {
        WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        WebView web = browser.findViewById(R.id.browser_web);
        typeAndEnter(browser, "127.0.0.1:8080/page.html");
        assertEquals("http://127.0.0.1:8080/page.html", shadowOf(web).getLastLoadedUrl());

        shadowOf(web).pushEntryToHistory("http://127.0.0.1:8080/page.html");
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        ArrayList<BookmarkItem> days = new HistoryDatabase(browser).getDates();
        assertEquals(1, days.size());
        ArrayList<BookmarkItem> pages = new HistoryDatabase(browser).queryEntries("SELECT title, url FROM history");
        assertEquals("http://127.0.0.1:8080/page.html", pages.get(0).getUrl());
    }

    @Test
    public void javascriptUrlHandedInIsRefused() {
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
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.findViewById(R.id.bookmark_add_title) != null) {
                dialog = (android.app.AlertDialog) shown;
            }
        }
        ((EditText) dialog.findViewById(R.id.bookmark_add_title)).setText("Local page");
        ((EditText) dialog.findViewById(R.id.bookmark_add_url)).setText("http://127.0.0.1:8080/");
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        android.database.Cursor cursor = browser.getContentResolver().query(BookmarkCompat.getBookmarksUri(), null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("http://127.0.0.1:8080/", cursor.getString(cursor.getColumnIndex(BookmarkCompat.getUrlColumn())));
        cursor.close();
    }

    private static Intent registration(String name, String packageAndClass) {
        return new Intent(ApplicationProvider.getApplicationContext(), IntentAppSettingsActivity.class)
                .putExtra("param_app_name", name).putExtra("param_icon_disp", 1).putExtra("param_menu_disp", 1)
                .putExtra("param_multi_files", 1).putExtra("param_support_files", "pdf")
                .putExtra("param_package_class_name", packageAndClass);
    }

    @Test
    public void anotherAppRegistersOnceAndBadParametersAreRefused() {
        Activity first = Robolectric.buildActivity(IntentAppSettingsActivity.class, registration("Viewer", "com.example.viewer,com.example.viewer.Main")).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertEquals(1, IntegrationAppManager.getInstance(first, false).getMenuApps().size());

        Activity again = Robolectric.buildActivity(IntentAppSettingsActivity.class, registration("Viewer", "com.example.viewer,com.example.viewer.Main")).setup().get();
        assertEquals(2, shadowOf(again).getResultCode());

        Activity bad = Robolectric.buildActivity(IntentAppSettingsActivity.class, registration("Viewer", "no-class")).setup().get();
        assertEquals(1, shadowOf(bad).getResultCode());
    }

    @Test
    public void purchaseEndsUnpaidAndThePaidStepStaysClosed() {
        BillingSettingActivity billing = Robolectric.buildActivity(BillingSettingActivity.class).setup().get();
        billing.findViewById(R.id.settings_mail_abilling_button_layout_buy).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(billing).getNextStartedActivityForResult());
    }
}
