/*
 * Runs EasyConnectActivity's registration of a loopback MFP against an MfpSnmpResponder started
 * for each test. setUp starts the responder, saves its port and a second reserved port under
 * SearchMfpTask's preference keys, and marks Wi-Fi as connected; tearDown stops the responder. The
 * test waits for the login dialog, accepting an unsupported-model warning on the way, and then
 * logs in as a named user through a real touch on OK. It checks the result code, the toast and the
 * row written to RegisteredMfp.db, with waitFor and tap driving the main looper between steps.
 */
package eu.sellalin.ineoprint.ui.selectmfp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.common.PSMFragmentActivity;
import eu.sellalin.ineoprint.ui.easyconnect.EasyConnectActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import jp.co.dalvolor.sdk.MfpSnmpResponder;
import jp.co.dalvolor.sdk.StandInDevice;

/** EasyConnect registration as Select MFP starts it: search the MFP on loopback, log in, register it. */
@RunWith(RobolectricTestRunner.class)
public class EasyConnectRegisterTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    private MfpSnmpResponder responder;

    @Before
    public void setUp() throws Exception {
        int rawPort;
        // Binding to port 0 lets the system pick a free port; the socket is closed at once, and
        // only its number is kept for the responder.
        try (ServerSocket free = new ServerSocket(0)) {
            rawPort = free.getLocalPort();
        }
        responder = new MfpSnmpResponder();
        responder.start(0, rawPort);
        // Both ports the responder was started with are saved under SearchMfpTask's keys; the SNMP
        // one is read back through getPort.
        AppPreferences.getInstance().saveInt(app, SearchMfpTask.PREF_SNMP_PORT, responder.getPort());
        AppPreferences.getInstance().saveInt(app, SearchMfpTask.PREF_CHECK_PORT, rawPort);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network in the shadow ConnectivityManager as an available, connected
        // TYPE_WIFI network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Called before every test, like the network setup, so that each test starts from the same
        // PSMFragmentActivity state.
        PSMFragmentActivity.clearNfcInhibitors();
    }

    @After
    public void tearDown() {
        // Stopping the responder after each test frees its ports for the next setUp.
        responder.stop();
    }

    /**
     * Waits at most the given number of seconds, idling the main looper and sleeping 50 ms per
     * round. The final idle runs whatever the last check left posted, even when the condition held
     * at once.
     */
    private static void waitFor(BooleanSupplier done, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger on the button: the dialog checks the input on touch, then the click confirms it. */
    private static void tap(View button) {
        long now = SystemClock.uptimeMillis();
        // The arguments are down time, event time, action, x, y and meta state. Both events hit
        // (1, 1) with the up 50 ms after the down, so the button sees a full press and release
        // rather than a bare performClick.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent Select MFP sends for a typed address (NfcTagLauncher.startRegister). */
    private static Intent registerIntent() {
        MFPConnectionInfo info = new MFPConnectionInfo();
        info.setIp("127.0.0.1");
        info.setCommunityName("public");
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), EasyConnectActivity.class);
        intent.putExtra("extra_operation_type", "mfp_regist");
        intent.putExtra("extra_mfp_connect_info", info);
        return intent;
    }

    /** Waits for the login dialog of the registration. */
    private static AlertDialog openLogin(EasyConnectActivity activity) throws InterruptedException {
        String unknownModel = activity.getString(R.string.error_dlg_message_not_support);
        // Either dialog may come first, so the wait ends, for up to 40 seconds, on the
        // unsupported-model message or on a dialog holding user_id_edit. String.valueOf turns a
        // missing message into "null", so the comparison never throws.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && (unknownModel.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))
                || ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.user_id_edit) != null), 40);
        if (unknownModel.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))) {
            // a model the SDK does not list: go on anyway
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Accepting the warning brings up the login dialog; assertNotNull fails the test if that
        // dialog never appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.user_id_edit) != null, 40);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(login.findViewById(R.id.user_id_edit));
        return login;
    }

    @Test
    public void searchLoginAndRegister() throws Exception {
        EasyConnectActivity activity = Robolectric.buildActivity(EasyConnectActivity.class, registerIntent()).setup().get();
        AlertDialog login = openLogin(activity);
        CheckBox publicUser = login.findViewById(R.id.public_btn);
        // The public box is forced on from whatever state it starts in, so the disabled check does
        // not depend on a stored default.
        if (!publicUser.isChecked()) {
            publicUser.performClick();
        }
        // Public user locks the login fields; unticked, they take the user's login
        assertFalse(login.findViewById(R.id.user_id_edit).isEnabled());
        // A second click unticks the box again, so the two fields take the typed login.
        publicUser.performClick();
        ((EditText) login.findViewById(R.id.user_id_edit)).setText("user1");
        ((EditText) login.findViewById(R.id.user_password_edit)).setText("pass1");
        tap(login.getButton(DialogInterface.BUTTON_POSITIVE));
        // Login and registration get up to 40 seconds to finish the activity.
        waitFor(activity::isFinishing, 40);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The toast names the device by the description StandInDevice reports, followed by " was
        // registered.".
        assertEquals(StandInDevice.get("description", null) + " was registered.", ShadowToast.getTextOfLatestToast());
        // what the registration stored (text columns only)
        SQLiteDatabase db = app.openOrCreateDatabase("RegisteredMfp.db", 0, null);
        // Exactly one row must exist, and its address, community and device name must match what
        // the intent and StandInDevice supplied.
        try (Cursor row = db.rawQuery("SELECT ipAddress, community, deviceName FROM RegisteredMfp", null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals("127.0.0.1", row.getString(0));
            assertEquals("public", row.getString(1));
            assertEquals(StandInDevice.get("description", null), row.getString(2));
        } finally {
            db.close();
        }
    }
}
