/*
 * Runs ScanActivity against the StandInDevice and a loopback SNMP responder, covering scan,
 * cancel, save, share, delete, returning pages to a caller, and favourites. setUp starts the
 * responder, marks storage mounted, prepares the scan folders, turns Wi-Fi on, and registers and
 * selects the device. tearDown stops the responder and destroys any activity the test left open. A
 * test either runs a real scan through scan(), which polls the activity's load history, or skips
 * the device with receiveNfcScan. receiveNfcScan writes two JPEG pages and hands them in as an NFC
 * scan result. pick and openRow work the settings list the way a tap does, and the wait helpers
 * advance the main looper's clock while they poll.
 */
package eu.sellalin.ineoprint.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;
import eu.sellalin.ineoprint.ui.selectmfp.DeviceSession;
import eu.sellalin.ineoprint.ui.selectmfp.PrinterInfo2;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import jp.co.dalvolor.sdk.MfpInfo;
import jp.co.dalvolor.sdk.MfpSnmpResponder;
import jp.co.dalvolor.sdk.StandInDevice;
import jp.co.dalvolor.sdk.scan.MfpScanParam;

/**
 * Scan from the MFP: scan, save, share, delete, scan for a calling app. The MFP is the SDK
 * stand-in device, reached through the app's background manager service.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start. tearDown destroys the activity it holds; a test that destroys the activity
     * itself sets this to null.
     */
    private ActivityController<ScanActivity> controller;
    /**
     * A new responder for each test, stopped in tearDown.
     */
    private MfpSnmpResponder mfp;

    @Before
    public void setUp() {
        // the stand-in MFP answers on loopback, its raw port too (the connection check)
        mfp = new MfpSnmpResponder();
        try {
            // The arguments are 0 and 9100, the raw port the comment above names. An IOException
            // leaves the test running against whatever already answers there.
            mfp.start(0, 9100);
        } catch (java.io.IOException portTaken) {
            // something on this machine already answers on the raw port
        }
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The scan folders are prepared, and the root folder created, before any activity writes
        // to them.
        StorageFolders.getInstance().initializeTmpFolders(app);
        new File(StorageFolders.ROOT_PATH).mkdirs();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the registered, selected MFP is the stand-in device
        PrinterInfo2 printer = new PrinterInfo2();
        printer.setAddress("127.0.0.1");
        // Name, model and ids come from StandInDevice with an empty default, so the record matches
        // the device the scans run on.
        printer.setName(StandInDevice.get("product.name", ""));
        printer.setModel(StandInDevice.get("model.name", ""));
        // no Wi-Fi Direct password stored for it
        printer.setUri(null);
        MfpInfo info = new MfpInfo();
        info.ipAddr = "127.0.0.1";
        info.productId = StandInDevice.get("product.id", "");
        info.productName = StandInDevice.get("product.name", "");
        info.modelName = StandInDevice.get("model.name", "");
        RegisteredMfpDao dao = new RegisteredMfpDao(app);
        // insert returns the new row's id. It is cast to int and used as the printer's index, so
        // setSelected refers to the stored row.
        printer.setIndex((int) dao.insert(printer, new DeviceSession(), info));
        printer.setCopies(1);
        dao.setSelected(printer);
    }

    @After
    public void tearDown() {
        mfp.stop();
        if (controller != null) {
            // pause, stop and destroy, in lifecycle order, release the screen before the next
            // test.
            controller.pause().stop().destroy();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScanActivity start(Intent intent) {
        controller = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        // the Wi-Fi P2P peer list arrives, which lets the screen finish its start
        idle();
        return controller.get();
    }

    private static void click(Activity activity, int id) {
        // Asserting enabled first makes a disabled button fail here, rather than producing a click
        // that leads nowhere.
        assertTrue(activity.findViewById(id).isEnabled());
        activity.findViewById(id).performClick();
        idle();
    }

    private static void positive(DialogFragment fragment) {
        ((AlertDialog) fragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button is pressed, the looper is drained so everything the press
        // posted has run before the caller looks.
        idle();
    }

    private static DialogFragment dialog(ScanActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A missing fragment fails the test with its tag as the message.
        assertNotNull(tag, fragment);
        return fragment;
    }

    /** Scan button, confirmation, then the job runs on the stand-in device until its pages are listed. */
    private ArrayList<String> scan(ScanActivity activity) throws Exception {
        click(activity, R.id.print_scan_button_layout_scan);
        positive(dialog(activity, "scan_scan_conf_dialog_message"));
        // Polls for up to 20 seconds. idleFor moves the looper's clock 200 ms each round so
        // delayed messages also run, and the sleep gives the device thread time to work.
        long end = System.currentTimeMillis() + 20000;
        while (activity.loadController.getLoadHistory().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        // On timeout the history may be empty; callers check it.
        return activity.loadController.getLoadHistory();
    }

    /** Pages as the NFC scan hands them back (request 1111). */
    private void receiveNfcScan(ScanActivity activity, int format) throws Exception {
        ArrayList<String> files = new ArrayList<String>();
        // Pages are written into the timestamped scan folder that StorageFolders gives.
        String folder = StorageFolders.getInstance().getTimestampedScanFolder();
        for (int n = 0; n < 2; n++) {
            File page = new File(folder, "ScanFile" + n + ".jpeg");
            // Two blank 40 by 60 JPEGs, named ScanFile0.jpeg and ScanFile1.jpeg.
            ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "jpeg", page);
            files.add(page.getPath());
        }
        MfpScanParam param = new MfpScanParam.a(activity.getMfpInfo(), null).a(true, format).a();
        Intent data = new Intent();
        data.putStringArrayListExtra("extra_scan_result_files", files);
        data.putExtra("extra_scan_result_param", param);
        // The result is delivered directly as request 1111 with RESULT_OK.
        activity.onActivityResult(1111, Activity.RESULT_OK, data);
        // Android calls onActivityResult before onResume. Pausing and resuming afterwards gives
        // the screen the same order it sees after a real NFC scan.
        controller.pause().resume();
        idle();
    }

    @Test
    public void scanShowsPagesInPreviewAndCancelStopsTheJob() throws Exception {
        // Jobs from earlier tests are cleared, so the job count at the end belongs to this test
        // alone.
        StandInDevice.clearJobs();
        ScanActivity activity = start(new Intent(app, ScanActivity.class));
        ScanSettingFragment settings = (ScanSettingFragment) activity.getSettingFragment();
        PrintScanSettingListAdapter list = settings.getPrintScanSettingListAdapter();
        // Setting 5 is set to GRAYSCALE; the parameter below is expected to carry colour type 4
        // for it.
        pick(activity, list, 5, "GRAYSCALE");
        // encrypted PDF: switched on with a password typed in
        openRow(activity, list, 22);
        android.app.Dialog encPdf = dialog(activity, ScanSettingEncPdfDialogFragment.class.getName()).getDialog();
        ((android.widget.CheckBox) encPdf.findViewById(R.id.on_off_switch)).setChecked(true);
        ((EditText) encPdf.findViewById(R.id.password_edittext)).setText("secret1");
        ((AlertDialog) encPdf).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The parameter built after the dialog must carry the typed password, encryption switched
        // on and the grayscale colour type.
        MfpScanParam param = settings.getMfpScanParam(false);
        assertEquals("secret1", param.getPdfPassword());
        assertEquals(1, param.getSettingPdfEncryption().getValue());
        assertEquals(4, param.getSettingColorType().getValue());

        ArrayList<String> pages = scan(activity);
        assertFalse(pages.isEmpty());
        assertTrue(new File(pages.get(0)).isFile());
        // The pages reached the preview and the save button is shown, which is the screen's state
        // after a scan.
        assertTrue(activity.getPreviewFragment().getPreviewCount() > 0);
        assertTrue(activity.findViewById(R.id.print_scan_button_layout_save).isShown());

        // a second scan, cancelled from the loading dialog while the device is on it (the device
        // waits for its settings as long as the test holds them)
        activity.resetScan();
        // Starting and cancelling both happen inside the lock. Once the lock is released the
        // device continues and meets the cancel.
        synchronized (StandInDevice.class) {
            click(activity, R.id.print_scan_button_layout_scan);
            positive(dialog(activity, "scan_scan_conf_dialog_message"));
            long end = System.currentTimeMillis() + 10000;
            // Polls for up to 10 seconds until the SDK call returns true, and asserts that it did
            // before cancelling.
            while (!jp.co.dalvolor.sdk.scan.a.b.e() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(50);
            }
            assertTrue(jp.co.dalvolor.sdk.scan.a.b.e());
            // The loading dialog is found by ScanLoadController.logTag; its positive button
            // cancels the scan, which the cancelled flag confirms below.
            DialogFragment loading = dialog(activity, ScanLoadController.logTag);
            ((AlertDialog) loading.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertTrue(activity.loadController.cancelled);
        long end = System.currentTimeMillis() + 10000;
        // The running state is read through the background manager that bgManager fetches. The
        // wait ends when the scan stops or after 10 seconds.
        while (activity.loadController.isScanRunning(bgManager(activity)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertFalse(activity.loadController.isScanRunning(bgManager(activity)));
        // the device dropped the cancelled job: it holds the first scan only
        assertTrue(activity.loadController.getLoadHistory().isEmpty());
        assertEquals(1, StandInDevice.jobs().size());
    }

    @Test
    public void secondScanInTheSameProcessRunsWithItsOwnSettings() throws Exception {
        StandInDevice.clearJobs();
        ScanActivity activity = start(new Intent(app, ScanActivity.class));
        PrintScanSettingListAdapter list = ((ScanSettingFragment) activity.getSettingFragment()).getPrintScanSettingListAdapter();
        pick(activity, list, 5, "GRAYSCALE");
        // Setting 4 takes the resolution values.
        pick(activity, list, 4, "300dpi");
        // The first page's height at 300dpi; the scan at 200dpi must give a different height.
        assertEquals(3508, ImageIO.read(new File(scan(activity).get(0))).getHeight());

        // resetScan runs before the resolution changes, so the second scan must not reuse the
        // first scan's settings.
        activity.resetScan();
        pick(activity, list, 4, "200dpi");
        ArrayList<String> second = scan(activity);
        assertFalse(second.isEmpty());
        // The height 2339 shows that 200dpi was applied, and the device now holds two jobs.
        assertEquals(2339, ImageIO.read(new File(second.get(0))).getHeight());
        assertEquals(2, StandInDevice.jobs().size());
    }

    private static jp.co.dalvolor.bgmanagerif.IBGManager bgManager(ScanActivity activity) throws Exception {
        // getDeclaredField finds bgManager only on AbsPrintScanActivity, the class that declares
        // it. setAccessible opens the field to the test.
        java.lang.reflect.Field field = eu.sellalin.ineoprint.ui.common.AbsPrintScanActivity.class.getDeclaredField("bgManager");
        field.setAccessible(true);
        return (jp.co.dalvolor.bgmanagerif.IBGManager) field.get(activity);
    }

    @Test
    public void saveAsPdfUnderTypedNameRefusesEmptyName() throws Exception {
        ScanActivity activity = start(new Intent(app, ScanActivity.class));
        // The PDF format is why report.pdf is the file expected below.
        receiveNfcScan(activity, MfpScanParam.FORMAT_PDF);
        click(activity, R.id.print_scan_button_layout_save);

        ScanRegisterFileDialogFragment nameDialog =
                (ScanRegisterFileDialogFragment) dialog(activity, "scan_register_file_name_dialog_title");
        EditText name = (EditText) nameDialog.getDialog().findViewById(R.id.scan_register_filename_dialog_fragment_edittext);
        // An empty name must be refused with the no-file-name message.
        name.setText("");
        positive(nameDialog);
        AlertDialog error = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.scan_no_save_file_name_message), shadowOf(error).getMessage().toString());
        // its OK asks for the name again
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The name dialog is looked up again, since the OK on the error asks for the name anew.
        nameDialog = (ScanRegisterFileDialogFragment) dialog(activity, "scan_register_file_name_dialog_title");
        name = (EditText) nameDialog.getDialog().findViewById(R.id.scan_register_filename_dialog_fragment_edittext);
        name.setText("report");
        positive(nameDialog);
        // A second of looper time lets the save start; waitFor then polls for the file.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File saved = new File(StorageFolders.ROOT_PATH, "report.pdf");
        waitFor(saved);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(saved)) {
            // Only the first four bytes are read; %PDF is the header every PDF file begins with.
            in.read(head);
        }
        assertEquals("%PDF", new String(head, "US-ASCII"));
        // The pages are expected to be gone from the load history after the save.
        assertTrue(activity.loadController.getLoadHistory().isEmpty());
    }

    @Test
    public void saveGoesToDefaultFolderAsJpegWhenChooserIsOff() throws Exception {
        File folder = new File(StorageFolders.ROOT_PATH, "Scans");
        folder.mkdirs();
        // With the chooser off, the save goes to the default directory without asking. The
        // directory is stored in the encoded form that ScanFileUtils gives.
        LauncherSettingPrefs.setScanRegisterChooserEnable(app, false);
        LauncherSettingPrefs.setScanRegisterDefaultDirectory(app, ScanFileUtils.encodeLocalPath(folder.getPath()));
        ScanActivity activity = start(new Intent(app, ScanActivity.class));
        receiveNfcScan(activity, MfpScanParam.FORMAT_JPEG);
        click(activity, R.id.print_scan_button_layout_save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two pages must give two files.
        String[] names = waitForFiles(folder, 2);
        // folder.list has no set order, so the name without parentheses is taken as the first
        // page's.
        String first = names[0].contains("(") ? names[1] : names[0];
        // The first name is 14 digits followed by .jpeg, and the second page gets the same stem
        // with (1): N.jpeg and N(1).jpeg.
        assertTrue(first, first.matches("\\d{14}\\.jpeg"));
        assertTrue(java.util.Arrays.asList(names).contains(first.replace(".jpeg", "(1).jpeg")));
    }

    @Test
    public void shareSendsAllPagesAndBackDeletesAfterConfirmation() throws Exception {
        ScanActivity activity = start(new Intent(app, ScanActivity.class));
        receiveNfcScan(activity, MfpScanParam.FORMAT_JPEG);
        // The history is copied because the pages are deleted later and the live list may change.
        ArrayList<String> pages = new ArrayList<String>(activity.loadController.getLoadHistory());

        click(activity, R.id.print_scan_button_layout_share);
        // The share is the next started activity: ACTION_SEND_MULTIPLE with type image/jpeg,
        // carrying both pages as file URIs.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals("image/jpeg", share.getType());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        assertTrue(new File(streams.get(0).getPath()).isFile());

        // Back with pages still on screen asks for confirmation instead of finishing.
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming deletes the pages and finishes the activity; the loop waits up to 10 seconds
        // for both to happen.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long end = System.currentTimeMillis() + 10000;
        while ((new File(pages.get(0)).exists() || !activity.isFinishing()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertFalse(new File(pages.get(0)).exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scanForCallingAppReturnsThePages() throws Exception {
        LauncherSettingPrefs.setScanRegisterChooserEnable(app, false);
        // The SCAN_MULTIPLE action makes the screen hand its pages back to the caller.
        ScanActivity activity = start(new Intent("eu.sellalin.ineoprint.action.SCAN_MULTIPLE"));
        receiveNfcScan(activity, MfpScanParam.FORMAT_JPEG);
        // The screen finishes as soon as the NFC result arrives, with RESULT_OK.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // SCAN_MULTIPLE_DATA holds the page paths as a serializable list; two pages were handed
        // in.
        ArrayList<String> returned =
                (ArrayList<String>) shadowOf(activity).getResultIntent().getSerializableExtra("SCAN_MULTIPLE_DATA");
        assertEquals(2, returned.size());
        // The activity is destroyed before the file check, which shows the pages outlive the
        // screen. controller is set to null so tearDown does not destroy it a second time.
        controller.pause().stop().destroy();
        controller = null;
        // the files stay for the caller
        assertTrue(new File(returned.get(0)).isFile());
    }

    @Test
    public void favouriteKeepsTheSettingsAndLoadsThemBack() throws Exception {
        ScanActivity activity = start(new Intent(app, ScanActivity.class));
        ScanSettingFragment settings = (ScanSettingFragment) activity.getSettingFragment();
        PrintScanSettingListAdapter list = settings.getPrintScanSettingListAdapter();
        // 600dpi is the value to be saved in the favourite.
        pick(activity, list, 4, "600dpi");

        click(activity, R.id.print_scan_setting_favorite_setting);
        DialogFragment favourites = dialog(activity, "AbsPrintScanFavoriteDialogFragment");
        // Save as in the favourite dialog opens a name dialog, which is the newest dialog after
        // idling.
        favourites.getDialog().findViewById(R.id.print_scan_favorite_save_as_button).performClick();
        idle();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.print_scan_favorite_save_name)).setText("Fine");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The resolution is changed after saving, so loading the favourite has something to undo.
        pick(activity, list, 4, "200dpi");
        android.widget.Spinner favouriteList = (android.widget.Spinner) activity.findViewById(R.id.print_scan_setting_favorite_list);
        int position = -1;
        // Finds Fine in the favourite spinner. With duplicates the last match wins, and -1 means
        // it was not found.
        for (int n = 0; n < favouriteList.getCount(); n++) {
            if ("Fine".equals(favouriteList.getItemAtPosition(n))) {
                position = n;
            }
        }
        assertTrue(position >= 0);
        favouriteList.setSelection(position);
        // A second of looper time lets the selection load the favourite.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The setting fragment is fetched again after the load instead of reusing the earlier
        // reference.
        settings = (ScanSettingFragment) activity.getSettingFragment();
        assertEquals("600dpi", settings.getPrintScanSettingListAdapter().findItem(4).setting.g);
        // Both the row and the built parameter must be back at 600.
        assertEquals(600, settings.getMfpScanParam(false).getSettingResolution().getValue());
    }

    /** Taps a setting's row of the settings list. */
    private static void openRow(ScanActivity activity, PrintScanSettingListAdapter list, int id) {
        android.widget.ExpandableListView listView =
                (android.widget.ExpandableListView) activity.findViewById(R.id.print_scan_setting_value_list);
        // Groups and then children are searched in order; the first row whose setting's a equals
        // id is clicked.
        for (int g = 0; g < list.getGroupCount(); g++) {
            for (int c = 0; c < list.getChildrenCount(g); c++) {
                if (((PrintScanSettingListAdapter.SettingItem) list.getChild(g, c)).setting.a == id) {
                    // onChildClick receives a freshly built row view and c as both position and
                    // id, as a tap would call it.
                    activity.getSettingFragment().onChildClick(listView,
                            list.getChildView(g, c, false, null, listView), g, c, c);
                    idle();
                    return;
                }
            }
        }
        // If no row has the id, the test fails.
        throw new AssertionError("no setting " + id);
    }

    /** Picks a value in the spinner of a setting's row of the settings list, as the user does. */
    private static void pick(ScanActivity activity, PrintScanSettingListAdapter list, int id, String value) {
        android.widget.ExpandableListView listView =
                (android.widget.ExpandableListView) activity.findViewById(R.id.print_scan_setting_value_list);
        for (int g = 0; g < list.getGroupCount(); g++) {
            for (int c = 0; c < list.getChildrenCount(g); c++) {
                PrintScanSettingListAdapter.SettingItem item = (PrintScanSettingListAdapter.SettingItem) list.getChild(g, c);
                if (item.setting.a == id) {
                    // The row view is built fresh from the adapter, and its spinner is set to the
                    // index of value in the setting's e.
                    android.view.View row = list.getChildView(g, c, false, null, listView);
                    android.widget.Spinner spinner = (android.widget.Spinner) row.findViewById(R.id.print_scan_setting_list_array_string_list);
                    int position = item.setting.e.indexOf(value);
                    spinner.setSelection(position);
                    // The listener is called directly so the choice takes effect now, rather than
                    // whenever the spinner reports it.
                    spinner.getOnItemSelectedListener().onItemSelected(spinner, null, position, position);
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no setting " + id);
    }

    /**
     * Polls for up to 10 seconds for the file, then fails with its path if it never appears.
     */
    private static void waitFor(File file) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!file.isFile() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        assertTrue(file.getPath(), file.isFile());
        idle();
    }

    /**
     * Waits up to 10 seconds for at least count entries. The list is returned even when it is
     * short, and the caller's assertions catch that.
     */
    private static String[] waitForFiles(File folder, int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while ((folder.list() == null || folder.list().length < count) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
        }
        idle();
        return folder.list();
    }
}
