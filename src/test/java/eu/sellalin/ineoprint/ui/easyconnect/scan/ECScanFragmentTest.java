package eu.sellalin.ineoprint.ui.easyconnect.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import eu.sellalin.ineoprint.common.StorageFolders;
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
import java.time.Duration;
import java.util.ArrayList;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.MfpSnmpResponder;
import jp.co.dalvolor.sdk.StandInDevice;
import jp.co.dalvolor.sdk.scan.MfpScanParam;

/** EasyConnect scan: the scan after a tag touch runs with the settings the tag handed in. */
@RunWith(RobolectricTestRunner.class)
public class ECScanFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MfpSnmpResponder mfp;

    @Before
    public void setUp() throws Exception {
        // Drops services left over from an earlier test, because the shadow's tables are static.
        ShadowServiceHostContext.reset();
        mfp = new MfpSnmpResponder();
        try {
            // If starting with 9100 throws an IOException, start(0) is tried instead. The saved
            // port below is read from the responder either way.
            mfp.start(0, 9100);
        } catch (java.io.IOException portTaken) {
            mfp.start(0);
        }
        AppPreferences.getInstance().saveString(app, SearchMfpTask.PREF_SEARCH_ADDRESS, "127.0.0.1");
        AppPreferences.getInstance().saveInt(app, SearchMfpTask.PREF_SNMP_PORT, mfp.getPort());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        StorageFolders.getInstance().initializeTmpFolders(app);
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
        // Runs whatever setup posted to the main looper before the test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        mfp.stop();
        System.clearProperty(StandInDevice.SETTINGS_PROPERTY);
        StandInDevice.reload();
    }

    @Test
    public void scanRunsWithTheSettingsHandedIn() throws Exception {
        // the extras NfcTagLauncher.startScanWithParam hands to EasyConnectActivity
        MFPConnectionInfo connection = new MFPConnectionInfo();
        connection.setIp("127.0.0.1");
        // (ScanActivity builds the settings for the selected MFP)
        MfpInfo target = new RegisteredMfpDao(app).getSelectedMfpInfo();
        // The builder's methods are used as they stand. The values 4 and FORMAT_JPEG given here
        // are the ones later checked on the returned parameters, while 200 is not checked.
        MfpScanParam param = new MfpScanParam.a(target, null).a(true, MfpScanParam.FORMAT_JPEG).d(true, 4).c(true, 200).a();
        Intent intent = new Intent(app, EasyConnectActivity.class);
        intent.putExtra("extra_operation_type", "scan");
        intent.putExtra("extra_scan_connect_info", connection);
        // The parameters travel as a Serializable extra, the same way the result carries them
        // back.
        intent.putExtra("extra_scan_param", param);
        Activity activity = Robolectric.buildActivity(EasyConnectActivity.class, intent).setup().get();

        long end = System.currentTimeMillis() + 30000;
        // Only the activity finishing is awaited, for at most 30 seconds; the files are checked
        // afterwards.
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // The scan reports its output as file paths in a string list extra. The list must not be
        // empty, and its first file must exist.
        ArrayList<String> files = result.getStringArrayListExtra("extra_scan_result_files");
        assertFalse(files.isEmpty());
        assertTrue(new File(files.get(0)).isFile());
        MfpScanParam used = (MfpScanParam) result.getSerializableExtra("extra_scan_result_param");
        // Colour type and format are read from the parameters in the result, not from the object
        // that was sent. This shows the values came back through the scan flow.
        assertEquals(4, used.getSettingColorType().getValue());
        assertEquals(MfpScanParam.FORMAT_JPEG, used.getFileFormat());
    }
}
