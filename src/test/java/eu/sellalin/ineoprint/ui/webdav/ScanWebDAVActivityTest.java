/*
 * Tests the WebDAV scan receiver that ScanWebDAVActivity runs, and the settings dialog that
 * configures it. setUp picks a free loopback port, saves the user, password, password check and
 * that port in AppPreferences, fakes a connected Wi-Fi network and creates the My Documents root
 * where received files land. Tests open a raw socket in place of the MFP, wait until the port
 * accepts connections, then assert on HTTP status lines and on files on disk. tearDown destroys
 * any activity still open and waits until WebDavServer stops, so the next test can bind its own
 * port. UI steps idle the main looper after every click.
 */
package eu.sellalin.ineoprint.ui.webdav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.os.Looper;
import android.util.Base64;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.launcher.KMLauncherSettingActivity;
import eu.sellalin.ineoprint.ui.launcher.WebDAVScanSettingDialog;
import eu.sellalin.ineoprint.ui.task.WebDavServer;
import eu.sellalin.ineoprint.ui.webdav.adapter.TransferItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * WebDAV scan: the screen runs the receiver with the saved user, password and port; a plain HTTP
 * client on loopback plays the MFP pushing a scan.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanWebDAVActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ScanWebDAVActivity> controller;
    private int port;

    @Before
    public void setUp() throws Exception {
        // Binding port 0 gets a free port, and the socket is closed at once so the receiver can
        // bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.saveBoolean(app, AppPreferences.scanCheckPassword, true);
        prefs.saveString(app, AppPreferences.scanUser, "mfp");
        prefs.saveString(app, AppPreferences.scanPassword, "secret");
        prefs.saveInt(app, AppPreferences.scanPort, port);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes ConnectivityManager report a connected Wi-Fi network to the code under test.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // My Documents' root, the default register folder
        new File(StorageFolders.ROOT_PATH).mkdirs();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
            // Waits for up to 10 s, so a server still running would make the next test's setup
            // collide.
            waitFor(() -> !WebDavServer.isRunning());
        }
    }

    @Test
    public void mfpPushesScanIntoMyDocumentsAndStopStopsServer() throws Exception {
        controller = Robolectric.buildActivity(ScanWebDAVActivity.class).setup();
        // setup() runs create, start and resume, but the server comes up asynchronously, so the
        // test polls until a connect succeeds.
        waitFor(this::accepting);

        // Depth 0 with an empty body; a 207 Multi-Status reply shows the receiver answers WebDAV
        // and not only plain HTTP.
        String propfind = request("PROPFIND / HTTP/1.1\r\nHost: x\r\nDepth: 0\r\nContent-Length: 0\r\n\r\n", null);
        assertTrue(propfind, propfind.startsWith("HTTP/1.1 207"));

        byte[] page = new byte[8192];
        // The cast wraps, so the bytes cycle 0..255 across the 8192-byte page.
        for (int n = 0; n < page.length; n++) {
            page[n] = (byte) n;
        }
        File target = new File(StorageFolders.ROOT_PATH, "scan_0001.pdf");

        // Sends only the headers, announcing 8192 bytes, with a wrong password. Expecting 401 and
        // no file shows credentials are checked before anything is written.
        String refused = request(put("mfp:wrong", page.length), null);
        assertTrue(refused, refused.startsWith("HTTP/1.1 401"));
        assertFalse(target.exists());

        String created = request(put("mfp:secret", page.length), page);
        assertTrue(created, created.startsWith("HTTP/1.1 201"));
        // Only the length is compared, so the page's contents are not checked here.
        assertEquals(page.length, target.length());

        // progress reaches the screen through the main thread
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) controller.get().findViewById(R.id.scan_updating);
        // The first adapter row is the transfer of the file just pushed. Its progress reaches 100
        // only after the main looper was idled above.
        TransferItem row = (TransferItem) list.getAdapter().getItem(0);
        assertEquals("scan_0001.pdf", row.getFileName());
        assertEquals(100, row.getProgress());

        controller.pause().stop().destroy();
        controller = null;
        waitFor(() -> !WebDavServer.isRunning());
        // After destroy the port must refuse connections, so stopping the activity also closes the
        // listening socket.
        assertFalse(accepting());
    }

    @Test
    public void secondFilePushedIsSavedToo() throws Exception {
        controller = Robolectric.buildActivity(ScanWebDAVActivity.class).setup();
        waitFor(this::accepting);
        byte[] jpeg = new byte[8192];
        byte[] pdf = new byte[300];
        for (int n = 0; n < jpeg.length; n++) {
            jpeg[n] = (byte) n;
            // The loop runs 8192 times, but pdf is indexed modulo 300. 8192 = 27 × 300 + 92, so
            // indices 0..91 are written 28 times and the rest 27 times, and each keeps the value
            // from its last write.
            pdf[n % pdf.length] = (byte) (n * 7);
        }

        assertTrue(request(put("dav_page1.jpg", "mfp:secret", jpeg.length), jpeg).startsWith("HTTP/1.1 201"));
        assertTrue(request(put("dav_page2.pdf", "mfp:secret", pdf.length), pdf).startsWith("HTTP/1.1 201"));

        // Both pushes are compared byte for byte, so the first file must survive the second push.
        assertArrayEquals(jpeg, Files.readAllBytes(new File(StorageFolders.ROOT_PATH, "dav_page1.jpg").toPath()));
        assertArrayEquals(pdf, Files.readAllBytes(new File(StorageFolders.ROOT_PATH, "dav_page2.pdf").toPath()));
    }

    @Test
    public void fileNameTypedAfterTurningThePhoneIsSavedAsTyped() throws Exception {
        controller = Robolectric.buildActivity(ScanWebDAVActivity.class).setup();
        waitFor(this::accepting);
        registerName("scan.jpg");
        // The typed name, extension included, is kept as typed.
        assertEquals("scan.jpg", controller.get().saveFileParam.fullName);

        // open the name dialog again, turn the phone, and type a new name: no extension is added
        controller.get().findViewById(R.id.scan_webdav_fragment_change_button).performClick();
        idle();
        // Recreating the activity rebuilds its fragments, so the dialog opened before is looked up
        // again in the new activity's FragmentManager.
        controller.recreate();
        idle();
        AlertDialog dialog = registerDialog();
        ((EditText) dialog.findViewById(R.id.register_filename_dialog_fragment_edittext)).setText("memo");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The name typed after recreation is stored as entered, with no extension added.
        assertEquals("memo", controller.get().saveFileParam.fullName);
    }

    /** Opens the file name dialog with the change button, types the name and presses OK. */
    private void registerName(String name) {
        controller.get().findViewById(R.id.scan_webdav_fragment_change_button).performClick();
        idle();
        AlertDialog dialog = registerDialog();
        ((EditText) dialog.findViewById(R.id.register_filename_dialog_fragment_edittext)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private AlertDialog registerDialog() {
        // Looked up by tag; if no dialog fragment is showing, this throws NullPointerException
        // instead of returning null.
        return (AlertDialog) ((android.support.v4.app.DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag("scan_register_file_name_dialog_title")).getDialog();
    }

    @Test
    public void settingsDialogRefusesMissingUserBadPortAndBadCharacters() {
        WebDAVScanSettingDialog.clearRetainedView();
        Robolectric.buildActivity(KMLauncherSettingActivity.class).setup();
        // Opened as a static call after the activity is set up; fill then reads it as the latest
        // dialog.
        KMLauncherSettingActivity.showScanSettingDialog();
        idle();

        // One refusal for each rule: empty user, a port out of range (80), and a double quote in
        // the user name. refused checks that none of them is saved.
        refused("", "pw", "8080", R.string.common_err_webdav_missing_settings_recov);
        refused("mfp", "pw", "80", R.string.common_err_webdav_invalid_port_range);
        refused("m\"fp", "pw", "8080", R.string.common_err_invalid_copies);

        AlertDialog dialog = fill("scanner", "pw", "8081");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AppPreferences prefs = AppPreferences.getInstance();
        assertEquals("scanner", prefs.getScanUser(app));
        assertEquals(8081, prefs.getScanPort(app));
    }

    /** Fills the open settings dialog (password protection on). */
    private AlertDialog fill(String userText, String passwordText, String portText) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CheckBox check = (CheckBox) dialog.findViewById(R.id.settings_check_password).findViewById(R.id.com_checkbox_value);
        // Unchecking and then checking always makes a change to checked, whatever state the box
        // was restored with.
        check.setChecked(false);
        check.setChecked(true);
        ((EditText) dialog.findViewById(R.id.settings_user_name).findViewById(R.id.com_edittext_value)).setText(userText);
        ((EditText) dialog.findViewById(R.id.settings_password).findViewById(R.id.com_edittext_value)).setText(passwordText);
        ((EditText) dialog.findViewById(R.id.settings_port).findViewById(R.id.com_edittext_value)).setText(portText);
        return dialog;
    }

    /** OK is refused with the message; its OK opens the settings again. Nothing is saved. */
    private void refused(String userText, String passwordText, String portText, int message) {
        fill(userText, passwordText, portText).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(message), shadowOf(error).getMessage().toString());
        // Still the values saved in setUp, so a refused OK wrote nothing to the preferences.
        assertEquals(port, AppPreferences.getInstance().getScanPort(app));
        assertEquals("mfp", AppPreferences.getInstance().getScanUser(app));
        // Closing the error dialog reopens the settings, which the next fill call picks up as the
        // latest dialog.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String put(String credentials, int length) {
        return put("scan_0001.pdf", credentials, length);
    }

    private String put(String name, String credentials, int length) {
        // Basic authentication encodes "user:password" in Base64. NO_WRAP stops a trailing newline
        // from ending the header early.
        String auth = Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        // The blank line ends the headers. request writes any body straight after this text.
        return "PUT /" + name + " HTTP/1.1\r\nHost: x\r\nAuthorization: Basic " + auth
                + "\r\nContent-Length: " + length + "\r\n\r\n";
    }

    private String request(String head, byte[] body) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // A 10 s read timeout turns a server that stops answering into a
            // SocketTimeoutException instead of a hang.
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write(head.getBytes(StandardCharsets.US_ASCII));
            if (body != null) {
                out.write(body);
            }
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            try {
                // Reads until the server closes the connection, so a reply is complete only once
                // the server closes.
                while ((read = in.read(buffer)) != -1) {
                    response.write(buffer, 0, read);
                }
            } catch (java.net.SocketException closed) {
                // the server may reset after answering
            }
            // The reply is returned whole, so callers check only its status line with startsWith.
            return response.toString("UTF-8");
        }
    }

    private boolean accepting() {
        // A successful connect is closed at once; any failure, such as a refused connection,
        // counts as not accepting.
        try (Socket socket = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private interface Condition {
        boolean holds() throws Exception;
    }

    private static void waitFor(Condition condition) throws Exception {
        // Allows 10 s and checks every 50 ms. The condition is checked before the deadline, so it
        // always runs at least once. Unlike the SMB test's waits, it never idles the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }
}
