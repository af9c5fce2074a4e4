package eu.sellalin.ineoprint.ui.selectmfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ActionMenuView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.MfpSnmpResponder;
import jp.co.dalvolor.sdk.StandInDevice;

/** Select MFP: automatic and manual search, the registered list and the community name. */
@RunWith(RobolectricTestRunner.class)
public class SelectMfpActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private MfpSnmpResponder responder;

    @Before
    public void setUp() throws Exception {
        responder = new MfpSnmpResponder();
        // Started with one port only; the status-refresh test restarts it with a reserved check
        // port as well.
        responder.start(0);
        // The search address and this run's port go under SearchMfpTask's keys; the automatic
        // search test then expects its result at 127.0.0.1.
        AppPreferences.getInstance().saveString(app, SearchMfpTask.PREF_SEARCH_ADDRESS, "127.0.0.1");
        AppPreferences.getInstance().saveInt(app, SearchMfpTask.PREF_SNMP_PORT, responder.getPort());
        // the phone is on Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        responder.stop();
        // Clearing the property and reloading undoes the settings file the community test loads,
        // so later tests see the default StandInDevice values again.
        System.clearProperty(StandInDevice.SETTINGS_PROPERTY);
        StandInDevice.reload();
    }

    /**
     * Waits up to the given seconds, idling the main looper and sleeping 50 ms per round, then
     * idles once more. On timeout it simply returns, and the caller's assertion fails.
     */
    private static void waitFor(BooleanSupplier done, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setup plus one idle, so work the activity posts while starting has run before the test reads
     * its views.
     */
    private static SelectMfpActivity start() {
        SelectMfpActivity activity = Robolectric.buildActivity(SelectMfpActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView searchList(SelectMfpActivity activity) {
        return activity.findViewById(R.id.search_list_view);
    }

    /**
     * Returns null when no dialog has been shown; otherwise it returns the message as text, and a
     * dialog without a message gives "null".
     */
    private static String latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** A registered MFP, stored the way the registration stores it. */
    private PrinterInfo2 register(String address, String name, int selected) {
        // The name goes into setGroup and setMac, "public" into setComment and selected into
        // setCopies; the tests pass 1 for one MFP and 0 for the rest.
        PrinterInfo2 mfp = new PrinterInfo2();
        mfp.setAddress(address);
        mfp.setGroup(name);
        mfp.setMac(name);
        mfp.setComment("public");
        mfp.setCopies(selected);
        mfp.setUri(null); // no Wi-Fi password
        MfpInfo info = new MfpInfo();
        info.modelName = name;
        RegisteredMfpDao dao = new RegisteredMfpDao(app);
        // upgradeSchema is called before each insert on a freshly opened DAO, and an id that is
        // not positive fails the test at once.
        dao.upgradeSchema();
        long id = dao.insert(mfp, new DeviceSession(), info);
        assertTrue(id > 0);
        // The row id becomes the index, so the returned object refers to the stored row.
        mfp.setIndex((int) id);
        return mfp;
    }

    @Test
    public void automaticSearchListsTheMfpOnLoopback() throws Exception {
        SelectMfpActivity activity = start();
        activity.findViewById(R.id.auto_search_area).performClick();
        // Allows 30 seconds for a result. The first item must be the loopback address with
        // StandInDevice's product.id as sysObjectId, and the guidance line must switch to
        // msg_search_mfp_gide_02.
        waitFor(() -> activity.searchFragment.hasResults(), 30);

        assertTrue(activity.searchFragment.hasResults());
        PrinterInfoBundle found = activity.searchFragment.getSearchItem(0);
        assertEquals("127.0.0.1", found.ipAddress);
        assertEquals(StandInDevice.get("product.id", null), found.sysObjectId);
        assertEquals(activity.getString(R.string.msg_search_mfp_gide_02),
                ((TextView) activity.findViewById(R.id.item_msg01)).getText().toString());
    }

    @Test
    public void automaticSearchWithNoDeviceEndsInNotFound() throws Exception {
        // The responder is stopped before the activity starts, so nothing answers on loopback. The
        // search must end in the error_dlg_message_102 dialog within 40 seconds, with no results.
        responder.stop();
        SelectMfpActivity activity = start();
        activity.findViewById(R.id.auto_search_area).performClick();
        String notFound = activity.getString(R.string.error_dlg_message_102);
        waitFor(() -> notFound.equals(latestDialogMessage()), 40);

        assertEquals(notFound, latestDialogMessage());
        assertFalse(activity.searchFragment.hasResults());
    }

    @Test
    public void communityNameIsKeptAndUsedByTheNextSearch() throws Exception {
        // The file sets snmp.community to office1 and is loaded through the system property and
        // reload. Only then is the responder restarted, so the new instance starts under those
        // settings, and its new port is saved again.
        File settings = File.createTempFile("standin", ".properties");
        try (FileWriter w = new FileWriter(settings)) {
            w.write("snmp.community=office1\n");
        }
        System.setProperty(StandInDevice.SETTINGS_PROPERTY, settings.getPath());
        StandInDevice.reload();
        responder.stop();
        responder = new MfpSnmpResponder();
        responder.start(0);
        AppPreferences.getInstance().saveInt(app, SearchMfpTask.PREF_SNMP_PORT, responder.getPort());

        SelectMfpActivity activity = start();
        // In the settings dialog the public box is unticked, "office1" typed and confirmed; the
        // label must then show the kept name.
        activity.findViewById(R.id.search_settings_container).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.public_btn)).setChecked(false);
        ((EditText) dialog.findViewById(R.id.community_edit)).setText("office1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("office1", ((TextView) activity.findViewById(R.id.read_community_name_label)).getText().toString());

        // A result from this search shows that it still reaches the responder after the community
        // change.
        activity.findViewById(R.id.auto_search_area).performClick();
        waitFor(() -> activity.searchFragment.hasResults(), 30);
        assertTrue(activity.searchFragment.hasResults());
    }

    @Test
    public void manualSearchRefusesAnEmptyAddressAndStartsRegistrationForATypedOne() {
        SelectMfpActivity activity = start();
        // OK on an empty input shows error_msg_search_mfp_input_empty. The input dialog is held
        // locally because the error dialog is now the latest one.
        activity.findViewById(R.id.manual_search_area).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.error_msg_search_mfp_input_empty), latestDialogMessage());

        ((EditText) input.findViewById(R.id.dlg_edit)).setText("127.0.0.1");
        // With an address typed, OK starts the next screen for result and leaves the address in
        // PrinterConnectionData.
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(next);
        assertEquals("127.0.0.1", PrinterConnectionData.getIp());
    }

    @Test
    public void registeredListSetsDefaultFavouriteDeletesAndReturnsTheDefault() {
        // Three rows are registered, and only the first is passed selected = 1.
        register("10.0.0.1", "MFP one", 1);
        register("10.0.0.2", "MFP two", 0);
        register("10.0.0.3", "MFP three", 0);
        SelectMfpActivity activity = start();
        ListView list = activity.findViewById(R.id.regist_list_view);
        assertEquals(3, activity.registFragment.getCount());

        // default: the radio of "MFP two"
        int two = indexOf(activity, "10.0.0.2");
        // Each row is built fresh by the adapter and its control clicked, so the click reaches the
        // listener the adapter binds. Positions are looked up by address each time because the
        // favourite reorders rows.
        list.getAdapter().getView(two, null, list).findViewById(R.id.select_radio).performClick();
        // favourite: "MFP three" moves to the front
        int three = indexOf(activity, "10.0.0.3");
        list.getAdapter().getView(three, null, list).findViewById(R.id.favorite_image).performClick();
        // After the favourite click, MFP three is at position 0.
        assertEquals("10.0.0.3", activity.registFragment.getMfp(0).getAddress());

        // delete "MFP one" through the action mode and the confirmation
        activity.setSelectedPosition(indexOf(activity, "10.0.0.1"));
        activity.confirmDelete();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, activity.registFragment.getCount());
        assertEquals(-1, indexOf(activity, "10.0.0.1"));

        // OK must return MFP two, chosen through its radio, as IP_ADDRESS and DEVICE_NAME. The DAO
        // then holds two rows, so the delete reached the database.
        activity.findViewById(R.id.select_mfp_button_layout_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("10.0.0.2", result.getStringExtra("IP_ADDRESS"));
        assertEquals("MFP two", result.getStringExtra("DEVICE_NAME"));

        List<PrinterInfo2> stored = new RegisteredMfpDao(app).getAll();
        assertEquals(2, stored.size());
    }

    @Test
    public void statusRefreshFromTheActionBarMarksTheMfpRegisteredThroughSearchOnline() throws Exception {
        int rawPort;
        // Reserves a free port, restarts the responder with it as the second port, and saves both
        // ports under SearchMfpTask's keys.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            rawPort = free.getLocalPort();
        }
        responder.stop();
        responder = new MfpSnmpResponder();
        responder.start(0, rawPort);
        AppPreferences.getInstance().saveInt(app, SearchMfpTask.PREF_SNMP_PORT, responder.getPort());
        AppPreferences.getInstance().saveInt(app, SearchMfpTask.PREF_CHECK_PORT, rawPort);

        // nothing registered: Select MFP opens on Search; the MFP found there is tapped, and the
        // registration screen it starts stores it and answers OK, which brings the Register tab
        SelectMfpActivity activity = start();
        activity.findViewById(R.id.auto_search_area).performClick();
        // The wait also needs the latest dialog to be closed, so the search has ended before its
        // list is tapped.
        waitFor(() -> activity.searchFragment.hasResults() && !ShadowAlertDialog.getLatestDialog().isShowing(), 40);
        ListView found = searchList(activity);
        // Header views come first in the list, so the first found item sits at the header count.
        found.performItemClick(null, found.getHeaderViewsCount(), 0);
        Intent registration = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The registration screen is not run here: the row it would store is written with
        // register, and RESULT_OK is fed back through receiveResult.
        register("127.0.0.1", StandInDevice.get("description", null), 1);
        shadowOf(activity).receiveResult(registration, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // on the Register tab, Update status as a user taps it: its view in the action bar
        activity.registFragment.getMfp(0).setTimeout(0);
        // The click goes to the update_mfp_status view in the action bar, as a user tap would.
        activity.findViewById(R.id.update_mfp_status).performClick();
        waitFor(() -> activity.registFragment.getMfp(0).getTimeout() == 1, 30);

        assertEquals(1, activity.registFragment.getMfp(0).getTimeout());
        ListView list = activity.findViewById(R.id.regist_list_view);
        TextView status = list.getAdapter().getView(0, null, list).findViewById(R.id.printer_status);
        assertEquals(activity.getString(R.string.stat_online), status.getText().toString());

        // hidden on Search, back in the bar on Register
        TabHost tabs = activity.findViewById(R.id.tabhost);
        // Each tab switch is followed by an idle. update_mfp_status must then be absent on Search
        // and sit inside an ActionMenuView on Register.
        tabs.setCurrentTab(activity.getTabIndex("Search"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.update_mfp_status));
        tabs.setCurrentTab(activity.getTabIndex("Register"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.update_mfp_status).getParent() instanceof ActionMenuView);
    }

    /** Registered MFP on loopback: long press, Edit, and the login dialog the MFP asks for. */
    private SelectMfpActivity editWithLogin(String user, String password) throws Exception {
        register("127.0.0.1", StandInDevice.get("description", null), 1);
        SelectMfpActivity activity = start();
        ListView list = activity.findViewById(R.id.regist_list_view);
        // The long press is delivered by calling the list's long-click listener with a fresh view
        // for position 0. It must open the action mode, whose edit_mfp item starts the edit.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        assertNotNull(activity.actionMode);
        activity.actionMode.getMenu().performIdentifierAction(R.id.edit_mfp, 0);
        // Allows up to 40 seconds for a dialog holding user_id_edit.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.user_id_edit) != null, 40);

        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        CheckBox publicUser = login.findViewById(R.id.public_btn);
        // The box is clicked only when its state differs from the one wanted: ticked for a null
        // user, unticked otherwise.
        if (publicUser.isChecked() != (user == null)) {
            publicUser.performClick();
        }
        // Public user (user null) locks the login fields
        assertEquals(user != null, login.findViewById(R.id.user_id_edit).isEnabled());
        if (user != null) {
            ((EditText) login.findViewById(R.id.user_id_edit)).setText(user);
            ((EditText) login.findViewById(R.id.user_password_edit)).setText(password);
        }
        // the dialog checks the input on touch, then the click confirms it
        long now = android.os.SystemClock.uptimeMillis();
        android.view.View ok = login.getButton(DialogInterface.BUTTON_POSITIVE);
        // A press and release like a finger's. The method returns at once, and callers wait for
        // the outcome with waitFor, which idles the looper.
        ok.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        ok.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        return activity;
    }

    private String storedUser() {
        android.database.sqlite.SQLiteDatabase db = app.openOrCreateDatabase("RegisteredMfp.db", 0, null);
        // Reads the userId of the first row. Every caller has inserted a row through
        // editWithLogin, and the wrong-password test expects its userId still to be null.
        try (android.database.Cursor row = db.rawQuery("SELECT userId FROM RegisteredMfp", null)) {
            row.moveToFirst();
            return row.getString(0);
        } finally {
            db.close();
        }
    }

    @Test
    public void editAsksTheMfpAgainAndKeepsTheNewLogin() throws Exception {
        SelectMfpActivity activity = editWithLogin("user1", "pass1");
        String done = activity.getString(R.string.msg_edit_mfp_complete);
        // Success is the msg_edit_mfp_complete toast within 40 seconds, and the typed login must
        // be the userId stored.
        waitFor(() -> done.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 40);

        assertEquals(done, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("user1", storedUser());
    }

    @Test
    public void publicUserTickedLogsInAsPublic() throws Exception {
        SelectMfpActivity activity = editWithLogin(null, null);
        String done = activity.getString(R.string.msg_edit_mfp_complete);
        waitFor(() -> done.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 40);

        assertEquals(done, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // With the public box ticked, the stored userId must be "public".
        assertEquals("public", storedUser());
    }

    @Test
    public void wrongPasswordIsRefusedByTheMfp() throws Exception {
        SelectMfpActivity activity = editWithLogin("user1", "wrong");
        // The wait ends once the latest dialog no longer holds the login fields, meaning another
        // dialog has come up. That dialog must show error_dlg_message_203, and no userId may be
        // stored.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.user_id_edit) == null, 40);

        String message = latestDialogMessage();
        assertEquals(activity.getString(R.string.error_dlg_message_203), message);
        assertNull(storedUser());
    }

    /**
     * Scans the registered list in order and returns -1 when the address is absent, which the
     * delete check relies on.
     */
    private static int indexOf(SelectMfpActivity activity, String address) {
        for (int i = 0; i < activity.registFragment.getCount(); i++) {
            if (address.equals(activity.registFragment.getMfp(i).getAddress())) {
                return i;
            }
        }
        return -1;
    }
}
