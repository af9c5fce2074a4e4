package eu.sellalin.ineoprint.ui.easyconnect.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import eu.sellalin.ineoprint.ui.common.AppPreferences;
import eu.sellalin.ineoprint.ui.common.bgmanagerservice.ShadowServiceHostContext;
import eu.sellalin.ineoprint.ui.easyconnect.EasyConnectActivity;
import eu.sellalin.ineoprint.ui.selectmfp.DeviceSession;
import eu.sellalin.ineoprint.ui.selectmfp.MFPConnectionInfo;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;
import eu.sellalin.ineoprint.ui.selectmfp.SearchMfpTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.MfpSnmpResponder;
import jp.co.dalvolor.sdk.StandInDevice;

/** EasyConnect print: the files an NFC tag or QR code hands in are printed on the MFP it names. */
@RunWith(RobolectricTestRunner.class)
public class ECPrintFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MfpSnmpResponder mfp;
    private File spool;

    @Before
    public void setUp() throws Exception {
        // Drops services left over from an earlier test, because the shadow's tables are static.
        ShadowServiceHostContext.reset();
        spool = new File(app.getCacheDir(), "spool");
        System.setProperty(StandInDevice.SPOOL_PROPERTY, spool.getPath());
        // Clearing earlier jobs matters because the expected spool file below is named job00001.
        StandInDevice.clearJobs();
        mfp = new MfpSnmpResponder();
        try {
            // If starting with 9100 throws an IOException, start(0) is tried instead. getPort
            // later supplies whatever port the responder ended up with.
            mfp.start(0, 9100);
        } catch (java.io.IOException portTaken) {
            mfp.start(0);
        }
        AppPreferences.getInstance().saveString(app, SearchMfpTask.PREF_SEARCH_ADDRESS, "127.0.0.1");
        // The search reads these saved preferences, so the address and the responder's actual port
        // must be stored before the activity starts.
        AppPreferences.getInstance().saveInt(app, SearchMfpTask.PREF_SNMP_PORT, mfp.getPort());
        // Code that checks for external storage before writing sees it as mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PrinterInfo2 printer = new PrinterInfo2();
        printer.setAddress("127.0.0.1");
        printer.setUri(null);
        printer.setCopies(1);
        // registered as Select MFP registers it (with the MAC the search reads), logging in as the public user
        printer.setExtra(StandInDevice.get("mac", "").toLowerCase());
        printer.setComment("public");
        DeviceSession session = new DeviceSession();
        session.setRetryCount(1);
        session.setUserName("public");
        MfpInfo info = new MfpInfo();
        info.ipAddr = "127.0.0.1";
        info.productId = StandInDevice.get("product.id", "");
        info.modelName = StandInDevice.get("model.name", "");
        new RegisteredMfpDao(app).insert(printer, session, info);
    }

    @After
    public void tearDown() {
        mfp.stop();
        System.clearProperty(StandInDevice.SETTINGS_PROPERTY);
        System.clearProperty(StandInDevice.SPOOL_PROPERTY);
        StandInDevice.reload();
    }

    @Test
    public void filesHandedInArePrinted() throws Exception {
        File pdf = new File(app.getFilesDir(), "handout.pdf");
        // A one-page PDF written with PDFBox is the file to print. Its exact bytes are compared
        // with the spooled copy at the end.
        org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument();
        doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
        doc.save(pdf);
        doc.close();
        // the extras NfcTagLauncher.buildEasyConnectIntent hands to EasyConnectActivity (tag without print settings)
        MFPConnectionInfo connection = new MFPConnectionInfo();
        connection.setIp("127.0.0.1");
        ArrayList<String> files = new ArrayList<>();
        files.add(pdf.getPath());
        Intent intent = new Intent(app, EasyConnectActivity.class);
        intent.putExtra("extra_operation_type", "print");
        intent.putExtra("extra_print_connect_info", connection);
        // The casts pick the Serializable and String overloads of putExtra. Without them a bare
        // null would be ambiguous. The keys end up present, with null values, rather than absent.
        intent.putExtra("extra_print_param", (java.io.Serializable) null);
        intent.putExtra("extra_print_files", files);
        intent.putExtra("extra_print_send_from", (String) null);
        // setup takes the activity through create, start, resume and visible before the polling
        // starts.
        Activity activity = Robolectric.buildActivity(EasyConnectActivity.class, intent).setup().get();

        File spooled = new File(spool, "job00001_handout.pdf");
        long end = System.currentTimeMillis() + 30000;
        // Waits, for at most 30 seconds, until the activity is finishing and the spool file
        // exists. Each pass idles the main looper and sleeps briefly so background threads can
        // progress.
        while (!(activity.isFinishing() && spooled.isFile()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(spooled.isFile());
        // A byte-for-byte match shows the PDF reached the spool unchanged.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(spooled.toPath()));
    }
}
