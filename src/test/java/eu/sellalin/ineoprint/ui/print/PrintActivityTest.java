/*
 * Robolectric tests drive the print screen from a share intent, through its setting dialogs, to
 * the spool directory that `PrintTestSupport` provides. They then read each job's settings back as
 * `Properties`. Before every test, `setUp` resets the service host shadow, registers an MFP, turns
 * Wi-Fi on and fetches the spool directory. `start` waits for the print button to become enabled,
 * and `printAndWait` confirms the print and polls the spool. Device restrictions come from a
 * properties file named by a `StandInDevice` system property, which each such test clears and
 * reloads in `finally`.
 */
package eu.sellalin.ineoprint.ui.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.SettingsRequest;
import eu.sellalin.ineoprint.ui.common.bgmanagerservice.ShadowServiceHostContext;
import eu.sellalin.ineoprint.ui.common.setting.PrintScanSettingListAdapter;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteData;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteManager;
import eu.sellalin.ineoprint.ui.common.setting.favorite.FavoriteNameRequest;
import eu.sellalin.ineoprint.ui.selectmfp.RegisteredMfpDao;
import jp.co.dalvolor.sdk.StandInDevice;

/** The print screen: documents shared to it are printed on the MFP with the chosen settings. */
@RunWith(RobolectricTestRunner.class)
public class PrintActivityTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Spool directory that `printAndWait` polls and reads; set in `setUp` and fetched again when
     * one test prints twice.
     */
    private File spool;

    @Before
    public void setUp() throws Exception {
        // Resets the shared shadow host state first, so nothing from an earlier test leaks into
        // the MFP registration and Wi-Fi setup that follow.
        ShadowServiceHostContext.reset();
        PrintTestSupport.registerMfp(app);
        PrintTestSupport.wifiOn(app);
        spool = PrintTestSupport.spool(app);
    }

    private PrintActivity start(Intent intent) throws Exception {
        // `setup()` takes the activity through create, start and resume with the share intent as
        // its launch intent.
        PrintActivity activity = Robolectric.buildActivity(PrintActivity.class, intent).setup().get();
        final View print = activity.findViewById(R.id.print_scan_button_layout_print);
        // The print button is enabled only once the screen is ready to print; if it never becomes
        // enabled within the wait, the test fails here rather than on a click that does nothing.
        assertTrue(PrintTestSupport.waitFor(() -> print.isEnabled(), 20));
        return activity;
    }

    private List<Properties> printAndWait(PrintActivity activity, int documents) throws Exception {
        activity.findViewById(R.id.print_scan_button_layout_print).performClick();
        // Idling lets the click's handler show the confirmation before it is fetched as the latest
        // dialog.
        PrintTestSupport.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait counts two spool entries per document, so two documents wait for four entries;
        // `list()` is null while the directory is missing. The wait's result is not asserted, so a
        // timeout surfaces in the callers' checks on the returned list.
        PrintTestSupport.waitFor(() -> spool.list() != null && spool.list().length >= 2 * documents, 30);
        return PrintTestSupport.spooledSettings(spool);
    }

    private static PrintSettingFragment settings(PrintActivity activity) {
        // The setting fragment is cast to the print variant to reach its dialogs and its adapter.
        return (PrintSettingFragment) activity.getSettingFragment();
    }

    /** Opens a setting's dialog the way a tap on its row in the list does. */
    private static AlertDialog openSetting(PrintActivity activity, int settingId) {
        PrintSettingFragment fragment = settings(activity);
        // Looks the row up by its setting id, the same id the tests later pass to `findItem` to
        // read the committed value.
        fragment.showDialog(fragment.getPrintScanSettingListAdapter().findItem(settingId));
        // Idling first makes the new dialog the one `getLatestDialog` returns.
        PrintTestSupport.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the dialog's positive-button handler has committed the value before the caller
        // checks the adapter.
        PrintTestSupport.idle();
    }

    @Test
    public void sharedPdfAndJpegArePrinted() throws Exception {
        File pdf = PrintTestSupport.pdf(app, "report.pdf");
        File jpeg = PrintTestSupport.jpeg(app, "photo.jpeg");
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(pdf));
        uris.add(Uri.fromFile(jpeg));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        // A wildcard type is used because the two streams are of different kinds.
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        PrintActivity activity = start(intent);

        // Two documents, so the wait lasts until four spool entries exist.
        List<Properties> jobs = printAndWait(activity, 2);

        assertEquals(2, jobs.size());
        // Jobs come back in the order the URIs were shared: the PDF first, then the JPEG.
        assertEquals("report.pdf", jobs.get(0).getProperty("jobName"));
        assertEquals("photo.jpeg", jobs.get(1).getProperty("jobName"));
        assertEquals("1", jobs.get(0).getProperty("copies"));
        // The spooled copy carries a job-number prefix and the shared name; comparing its bytes
        // with the source shows the PDF was sent unchanged.
        File spooledPdf = new File(spool, "job00001_report.pdf");
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(spooledPdf.toPath()));
    }

    @Test
    public void twoSharedJpegsAreBothPrintedAfterAnEarlierJob() throws Exception {
        Intent earlier = new Intent(Intent.ACTION_SEND);
        earlier.setType("image/jpeg");
        earlier.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(PrintTestSupport.jpeg(app, "earlier.jpeg")));
        // An earlier single-image job is printed on a separate screen before the two-image share.
        printAndWait(start(earlier), 1);
        // The spool is fetched again before the second job, as in `setUp`, so the next wait and
        // read go through it.
        spool = PrintTestSupport.spool(app);

        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(PrintTestSupport.jpeg(app, "first.jpeg")));
        uris.add(Uri.fromFile(PrintTestSupport.jpeg(app, "second.jpeg")));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/jpeg");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        List<Properties> jobs = printAndWait(start(intent), 2);

        assertEquals(2, jobs.size());
        assertEquals("first.jpeg", jobs.get(0).getProperty("jobName"));
        assertEquals("second.jpeg", jobs.get(1).getProperty("jobName"));
    }

    @Test
    public void copiesAndPageRangeDialogsChangeTheJob() throws Exception {
        File pdf = PrintTestSupport.pdf(app, "report.pdf");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
        PrintActivity activity = start(intent);
        // Cast to `PrintSetting` so `findItem(id).setting.g` gives the committed value of each row
        // as a string.
        PrintSetting adapter = (PrintSetting) settings(activity).getPrintScanSettingListAdapter();

        // a count out of the range the device offers (1..9999) is refused: it falls back to 1
        AlertDialog copies = openSetting(activity, 4);
        ((EditText) copies.findViewById(R.id.print_copies_num_edit)).setText("10000");
        // Committing 10000, which is above 9999, leaves the copy count at 1 instead of storing it.
        ok(copies);
        assertEquals("1", adapter.findItem(4).setting.g);

        copies = openSetting(activity, 4);
        // Two plus taps from the committed 1 give 1 + 2 = 3.
        copies.findViewById(R.id.print_plus).performClick();
        copies.findViewById(R.id.print_plus).performClick();
        ok(copies);
        assertEquals("3", adapter.findItem(4).setting.g);

        // an end page before the start page widens the range to the last page
        AlertDialog pages = openSetting(activity, 2);
        // Picking the explicit-range option makes the start and end page fields take effect.
        pages.findViewById(R.id.print_setting_page_select_radioButton_select).performClick();
        ((EditText) pages.findViewById(R.id.print_start_page_edit)).setText("5");
        ((EditText) pages.findViewById(R.id.print_end_page_edit)).setText("3");
        // Start 5 with end 3 is committed as start 5 (row 111) and end 9999 (row 112).
        ok(pages);
        assertEquals("5", adapter.findItem(111).setting.g);
        assertEquals("9999", adapter.findItem(112).setting.g);

        // The job must carry the three copies and a page selection that includes page 5; the
        // selection string is the failure message.
        Properties job = printAndWait(activity, 1).get(0);
        assertEquals("3", job.getProperty("copies"));
        assertTrue(job.getProperty("pageSelect"), job.getProperty("pageSelect").contains("5"));
    }

    @Test
    public void prohibitedNupIsRefusedAndReset() throws Exception {
        // the device forbids 2 in 1 (N-up layout kind 31, value 32)
        File override = new File(app.getCacheDir(), "device.properties");
        Files.write(override.toPath(), "prohibit.rules=31=32\n".getBytes());
        System.setProperty(StandInDevice.SETTINGS_PROPERTY, override.getPath());
        // Reloading makes the device pick up the override; the `finally` block clears the property
        // and reloads again so later tests see the default device.
        StandInDevice.reload();
        try {
            File pdf = PrintTestSupport.pdf(app, "report.pdf");
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
            PrintActivity activity = start(intent);
            PrintSetting adapter = (PrintSetting) settings(activity).getPrintScanSettingListAdapter();

            AlertDialog nup = openSetting(activity, 32);
            ((Spinner) nup.findViewById(R.id.print_n_up_allocation_spinner)).setSelection(1);
            // Idles so the spinner's selection listener runs before OK is pressed.
            PrintTestSupport.idle();
            ok(nup);

            // The refusal appears as a fragment tagged `prohibit_comb_dialog`, and the layout row
            // falls back to `OFF`.
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("prohibit_comb_dialog") != null);
            assertEquals("OFF", adapter.findItem(32).setting.g);
        } finally {
            System.clearProperty(StandInDevice.SETTINGS_PROPERTY);
            StandInDevice.reload();
        }
    }

    @Test
    public void prohibitedBypassTrayIsRefusedAndReset() throws Exception {
        // the device forbids the bypass tray (paper tray kind 1, value 8)
        File override = new File(app.getCacheDir(), "device.properties");
        Files.write(override.toPath(), "prohibit.rules=1=8\n".getBytes());
        System.setProperty(StandInDevice.SETTINGS_PROPERTY, override.getPath());
        StandInDevice.reload();
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/pdf");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(PrintTestSupport.pdf(app, "report.pdf")));
            PrintActivity activity = start(intent);
            PrintSetting adapter = (PrintSetting) settings(activity).getPrintScanSettingListAdapter();

            // what picking the bypass tray in the paper tray row hands to the screen
            PrintScanSettingListAdapter.SettingItem tray = adapter.findItem(44);
            // The old value is kept both to hand to the screen as the previous setting and to
            // check that it is restored.
            String before = tray.setting.g;
            // The new value is written into the row item itself, as the tray row would do before
            // handing it on.
            tray.setting.g = "BYPASS_TRAY";
            // The request pairs each changed item with its previous value, so the screen can put
            // the old value back when it refuses the change.
            activity.accept(new SettingsRequest(44, new PrintScanSettingListAdapter.SettingItem[] { tray },
                    new String[] { before }));
            PrintTestSupport.idle();

            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("prohibit_comb_dialog") != null);
            // After the refusal the tray row holds its previous value again.
            assertEquals(before, adapter.findItem(44).setting.g);
        } finally {
            System.clearProperty(StandInDevice.SETTINGS_PROPERTY);
            StandInDevice.reload();
        }
    }

    @Test
    public void favoriteSettingsAreSavedAndLoadedOntoAnotherJob() throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(PrintTestSupport.pdf(app, "first.pdf")));
        PrintActivity first = start(intent);
        // One plus tap raises the copy count from 1 to 2, the value the favorite should keep.
        AlertDialog copies = openSetting(first, 4);
        copies.findViewById(R.id.print_plus).performClick();
        ok(copies);
        // the favorite pane, then the name its save-as dialog hands to the screen
        first.findViewById(R.id.print_scan_setting_favorite_setting).performClick();
        PrintTestSupport.idle();
        // Hands over the favorite name as the save-as dialog would, which stores the current
        // settings under it.
        first.accept(new FavoriteNameRequest("two copies"));
        PrintTestSupport.idle();

        // Favorites are kept per registered MFP, so the selected MFP's index keys both the lookup
        // and the current-favorite record.
        int mfpId = new RegisteredMfpDao(app).getSelected().getIndex();
        FavoriteData saved = FavoriteManager.loadFavoriteList(app, mfpId, 0).getFavoriteByName("two copies");
        assertTrue(saved != null);
        // Marking the saved favorite as current is what makes the next print screen open with its
        // settings.
        FavoriteManager.saveCurrentFavoriteId(app, mfpId, 0, saved.getId());
        first.finish();

        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(PrintTestSupport.pdf(app, "second.pdf")));
        PrintActivity second = start(intent);
        // The second screen starts with two copies from the favorite, and its job is printed with
        // two copies.
        assertEquals("2", settings(second).getPrintScanSettingListAdapter().findItem(4).setting.g);
        assertEquals("2", printAndWait(second, 1).get(0).getProperty("copies"));
    }

    @Test
    public void layoutSettingReopenedAfterRecreationIsApplied() throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(PrintTestSupport.pdf(app, "report.pdf")));
        ActivityController<PrintActivity> controller = Robolectric.buildActivity(PrintActivity.class, intent).setup();
        // Opens the layout setting dialog from the options menu before the screen is rebuilt.
        Shadows.shadowOf(controller.get()).clickMenuItem(R.id.menu_print_scan_layout_setting);
        PrintTestSupport.idle();

        // the screen is rebuilt with the dialog open, then the app name is switched off
        PrintActivity activity = controller.recreate().get();
        PrintTestSupport.idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("PrintScanLayoutSettingDialogFragment_print")).getDialog();
        ((CheckBox) dialog.findViewById(R.id.print_scan_layout_setting_dialog_appname_switch)).setChecked(false);
        // Switching the app name off and pressing OK in the restored dialog must hide the MFP
        // selection container on the new activity.
        ok(dialog);

        assertEquals(View.GONE, activity.findViewById(R.id.print_act_selectmfp_frgment_container).getVisibility());
    }

    @Test
    public void securePrintDialogOpenWhileTheScreenIsRebuiltDoesNotCrash() throws Exception {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(PrintTestSupport.pdf(app, "report.pdf")));
        ActivityController<PrintActivity> controller = Robolectric.buildActivity(PrintActivity.class, intent).setup();
        // Same readiness wait as `start`, but the controller is kept so the activity can be
        // recreated.
        final View print = controller.get().findViewById(R.id.print_scan_button_layout_print);
        assertTrue(PrintTestSupport.waitFor(() -> print.isEnabled(), 20));
        // Opens setting 7 while the screen is live; the screen is rebuilt with it open.
        openSetting(controller.get(), 7);

        PrintActivity activity = controller.recreate().get();
        PrintTestSupport.idle();

        // After the rebuild no fragment is registered under the security print ID dialog's class
        // name, and the rebuild completed without an exception.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(
                PrintSettingSecurityPrintIdDialogFragment.class.getSimpleName()) == null);
    }
}
