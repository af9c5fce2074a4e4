package eu.sellalin.ineoprint.ui.common.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.scan.ScanActivity;
import eu.sellalin.ineoprint.ui.scan.ScanSettingAdapter;
import eu.sellalin.ineoprint.ui.scan.ScanSettingFragment;
import eu.sellalin.ineoprint.ui.selectmfp.DeviceSession;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.StandInDevice;
import jp.co.dalvolor.sdk.protocol.tcpsocketif.capability.scan.ScanCapabilityFunc;
import jp.co.dalvolor.sdk.scan.MfpScanParam;
import jp.co.dalvolor.sdk.util.i;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/**
 * The scan settings list of the selected MFP: built from the device's menu and capabilities, and a
 * value picked in the list reaches the scan parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ScanActivity> controller;
    private File settings;

    @Before
    public void setUp() throws Exception {
        // the device scans at 200 to 400 dpi only
        settings = File.createTempFile("standin", ".properties");
        Files.write(settings.toPath(), "scan.resolution.max=400\n".getBytes("UTF-8"));
        // StandInDevice reads the file named by this property, so reload has to follow for the 400
        // limit to apply.
        System.setProperty(StandInDevice.SETTINGS_PROPERTY, settings.getPath());
        StandInDevice.reload();

        StorageFolders.getInstance().initializeTmpFolders(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadowed ConnectivityManager reports an active, connected Wi-Fi network to the code
        // under test.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        PrinterInfo2 printer = new PrinterInfo2();
        printer.setAddress("127.0.0.1");
        printer.setName(StandInDevice.get("product.name", ""));
        printer.setModel(StandInDevice.get("model.name", ""));
        MfpInfo info = new MfpInfo();
        info.ipAddr = "127.0.0.1";
        info.productId = StandInDevice.get("product.id", "");
        info.productName = StandInDevice.get("product.name", "");
        info.modelName = StandInDevice.get("model.name", "");
        RegisteredMfpDao dao = new RegisteredMfpDao(app);
        // insert returns the new row id, which becomes the printer's index before the printer is
        // marked selected.
        printer.setIndex((int) dao.insert(printer, new DeviceSession(), info));
        printer.setCopies(1);
        dao.setSelected(printer);
    }

    @After
    public void tearDown() {
        // controller stays null when a test never builds the activity, as in the adapter-only
        // test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Clearing the property and reloading restores the default device settings for the next
        // test.
        System.clearProperty(StandInDevice.SETTINGS_PROPERTY);
        StandInDevice.reload();
        settings.delete();
    }

    @Test
    public void listFollowsCapabilitiesAndPickedValueReachesScanParameters() throws Exception {
        controller = Robolectric.buildActivity(ScanActivity.class, new Intent(app, ScanActivity.class)).setup();
        ScanActivity activity = controller.get();
        AbsSettingFragment fragment = activity.getSettingFragment();
        // Waits up to 20 seconds of wall time. Each round advances the main looper by 200 ms of
        // simulated time so delayed posts run, then sleeps so background loading can progress.
        long end = System.currentTimeMillis() + 20000;
        while (fragment.getPrintScanSettingListAdapter().getGroupCount() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        PrintScanSettingListAdapter adapter = fragment.getPrintScanSettingListAdapter();
        assertTrue(adapter.getGroupCount() > 0);

        // the device's 600 dpi limit is gone from the resolution choices
        PrintScanSettingListAdapter.SettingItem resolution = adapter.findItem(4);
        // With the maximum at 400, 400dpi remains a choice while 600dpi is removed.
        assertFalse(resolution.setting.e.contains("600dpi"));
        assertTrue(resolution.setting.e.contains("400dpi"));

        // the user picks 400 dpi in the list row
        int group = -1;
        int child = -1;
        // Finds the resolution row by identity, not equality. The outer loop stops once a group
        // has been found.
        for (int g = 0; g < adapter.getGroupCount() && group < 0; g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (adapter.getChild(g, c) == resolution) {
                    group = g;
                    child = c;
                }
            }
        }
        ExpandableListView list = (ExpandableListView) fragment.getView().findViewById(R.id.print_scan_setting_value_list);
        // The child view is built on demand from the adapter so its spinner can be reached; the
        // ExpandableListView only serves as the parent.
        Spinner spinner = (Spinner) adapter.getChildView(group, child, false, null, list)
                .findViewById(R.id.print_scan_setting_list_array_string_list);
        int position = resolution.setting.e.indexOf("400dpi");
        // Calls the listener directly, as a user selection would, passing the index of "400dpi" as
        // both position and id.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();

        // The picked value is stored on the item and carried into getMfpScanParam, whose
        // resolution value becomes 400.
        assertEquals("400dpi", adapter.findItem(4).setting.g);
        MfpScanParam param = ((ScanSettingFragment) fragment).getMfpScanParam(false);
        assertEquals(400, param.getSettingResolution().getValue());
    }

    @Test
    public void scanModeChoicesFollowTheirOwnCapability() {
        ArrayList<Object> menu = new ArrayList<Object>();
        i.a(app).a(StandInDevice.get("product.id", ""), menu);
        ScanSettingAdapter adapter = new ScanSettingAdapter(app, null, menu);
        // a device with every scan mode but photo paper
        ScanCapabilityFunc.ScanCapability capability = new ScanCapabilityFunc.ScanCapability();
        capability.mode.text = true;
        capability.mode.printedPhoto = true;
        capability.mode.text_printPhoto = true;
        capability.mode.lowContrast = true;
        capability.mode.map = true;
        capability.mode.text_photoPaper = true;
        capability.mode.copiedPaper = true;
        // setExtra applies the capability, so the mode choices read afterwards reflect these
        // flags.
        adapter.setExtra(capability);

        ArrayList<Object> modes = adapter.findItem(6).setting.e;
        // PHOTO_PAPER must be absent while TEXT-PHOTO_PAPER, enabled by its own flag, stays. This
        // shows each choice is filtered by its own flag rather than a shared one.
        assertFalse(modes.contains("PHOTO_PAPER"));
        assertTrue(modes.contains("TEXT-PHOTO_PAPER"));
        assertTrue(modes.contains("DOT_MATRIX"));
        assertTrue(modes.contains("MAP"));
    }
}
