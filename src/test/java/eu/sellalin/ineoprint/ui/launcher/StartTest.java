/*
 * Walks the launcher flow by starting one activity at a time and inspecting what it tried to
 * start, because Robolectric records started intents rather than launching them. The next helper
 * turns a recorded intent into a class name; intents with no component are checked by their action
 * instead. Several tests first store a version name in AppPreferences, the same preference the
 * release notes check compares against. takePhoto is shared by the two camera tests and leaves the
 * action choice dialog open for them. Results that a real system would deliver are fed back by
 * hand with receiveResult or onActivityResult.
 */
package eu.sellalin.ineoprint.ui.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.test.core.app.ApplicationProvider;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.common.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start: splash, EULA, home screen buttons, settings list, help and info. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Returns the class name of the next recorded activity start. It returns null when nothing was
     * started or when the intent has no component. Each call consumes one recorded intent, so
     * repeated calls walk through the starts in order.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstStartAsksEulaAndAcceptOpensHome() {
        // setup runs create, start and resume. On a fresh install the splash must start the EULA
        // for a result, not as a plain start.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent eula = shadowOf(splash.get()).getNextStartedActivityForResult().intent;
        assertEquals(EulaActivity.class.getName(), eula.getComponent().getClassName());

        // The EULA activity is built separately because Robolectric does not launch the intent the
        // splash started. Its result is then handed back to the splash by hand.
        EulaActivity eulaActivity = Robolectric.buildActivity(EulaActivity.class).setup().get();
        eulaActivity.findViewById(R.id.ok_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(eulaActivity).getResultCode());
        assertTrue(eulaActivity.isFinishing());

        // receiveResult delivers RESULT_OK to the splash's onActivityResult, which must store the
        // agreement, as the next line checks.
        shadowOf(splash.get()).receiveResult(eula, Activity.RESULT_OK, null);
        assertTrue(AppPreferences.getInstance().isEulaAgreed(app));
        // Advancing the main looper clock by three seconds runs any delayed hand-off the splash
        // has posted. The home screen start is expected only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(KMLauncherActivity.class.getName(), next(splash.get()));

        // the next start skips the EULA
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(KMLauncherActivity.class.getName(), next(again));
    }

    @Test
    public void declineClosesTheApp() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent eula = shadowOf(splash.get()).getNextStartedActivityForResult().intent;
        EulaActivity eulaActivity = Robolectric.buildActivity(EulaActivity.class).setup().get();
        eulaActivity.findViewById(R.id.cancel_btn).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(eulaActivity).getResultCode());
        shadowOf(splash.get()).receiveResult(eula, Activity.RESULT_CANCELED, null);
        // A declined EULA finishes the splash itself and leaves the agreement flag false.
        assertTrue(splash.get().isFinishing());
        assertFalse(AppPreferences.getInstance().isEulaAgreed(app));
    }

    @Test
    public void releaseNotesShowOncePerVersion() {
        KMLauncherActivity home = Robolectric.buildActivity(KMLauncherActivity.class).setup().get();
        // With no version name stored yet in this test, the first home screen start must show the
        // release notes dialog.
        android.app.Dialog notes = ShadowDialog.getLatestDialog();
        assertNotNull(notes);
        ((android.app.AlertDialog) notes).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing OK stores the app's own version name, and this stored value decides whether the
        // dialog appears on the next start.
        assertEquals(home.getAppVersionName(), AppPreferences.getInstance().getAppVersionName(app));

        // reset clears the recorded dialogs, so only the dialogs from the second start are
        // examined.
        ShadowDialog.reset();
        Robolectric.buildActivity(KMLauncherActivity.class).setup();
        // Other dialogs may appear on the second start. The loop fails only on an AlertDialog
        // whose title is the release note title.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof android.app.AlertDialog
                    && app.getString(R.string.release_note_title).equals(String.valueOf(shadowOf((android.app.AlertDialog) shown).getTitle())));
        }
    }

    @Test
    public void homeButtonsOpenTheirParts() {
        // A version name is stored before the home screen starts, the preference the release notes
        // check reads.
        AppPreferences.getInstance().setAppVersionName(app, "1.0");
        KMLauncherActivity home = Robolectric.buildActivity(KMLauncherActivity.class).setup().get();
        // buttons and screens are parallel arrays. Button i must start the activity named by the
        // package prefix plus screens[i]. Each click's intent is consumed by next before the
        // following click, so a button that starts nothing would read the wrong entry.
        int[] buttons = { R.id.km_home_top_btn_mydocument, R.id.km_home_top_btn_saas_scrap, R.id.km_home_top_btn_scan,
                R.id.km_home_top_btn_webdav_scan, R.id.km_home_top_btn_web_browser, R.id.top_other_setting, R.id.km_home_top_btn_e_mail };
        String[] screens = { "ui.mydocument.MyDocumentActivity", "ui.mydocument.OnlineStorageActivity", "ui.scan.ScanActivity",
                "ui.webdav.ScanWebDAVActivity", "ui.browser.web.WebBrowserActivity", "ui.launcher.KMLauncherSettingActivity",
                "ui.settings.mail.MailSettingActivity" };
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals("eu.sellalin.ineoprint." + screens[i], next(home));
        }
        // These two buttons start implicit intents, so their action is compared instead of a
        // component.
        home.findViewById(R.id.top_print_setting).performClick();
        assertEquals("eu.sellalin.ineoprint.action.SELECT_MFP", shadowOf(home).getNextStartedActivity().getAction());
        home.findViewById(R.id.km_home_top_btn_photo_album).performClick();
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(home).getNextStartedActivity().getAction());
        // The box button stays in the layout but is INVISIBLE, so it still takes up space, unlike
        // GONE.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.km_home_top_btn_box).getVisibility());
    }

    @Test
    public void settingsListOpensEachScreen() {
        KMLauncherSettingActivity settings = Robolectric.buildActivity(KMLauncherSettingActivity.class).setup().get();
        ListView list = settings.findViewById(R.id.km_home_setting_list);
        // populateItems makes the ListView create its rows, so performItemClick has views to
        // click.
        shadowOf(list).populateItems();
        // The list must have 11 rows. The positions 0, 5 and 10 used below depend on this row
        // order.
        assertEquals(11, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals("eu.sellalin.ineoprint.ui.selectmfp.SelectMfpActivity", next(settings));
        shadowOf(list).performItemClick(5);
        assertEquals("eu.sellalin.ineoprint.ui.settings.mail.MailSettingActivity", next(settings));
        // Row 10 opens a dialog fragment instead of an activity. That is why the looper is idled
        // and the fragment is then looked up by its simple class name.
        shadowOf(list).performItemClick(10);
        shadowOf(Looper.getMainLooper()).idle();
        KMLauncherEtcDefaultPaperDialogFragment other = (KMLauncherEtcDefaultPaperDialogFragment)
                settings.getSupportFragmentManager().findFragmentByTag(KMLauncherEtcDefaultPaperDialogFragment.class.getSimpleName());
        android.app.AlertDialog otherDialog = (android.app.AlertDialog) other.getDialog();
        ((android.widget.Spinner) otherDialog.findViewById(R.id.km_home_settings_etc_camera_action_spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        otherDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the camera action chosen in other settings is stored: 1 saves photos to My Documents
        assertEquals(1, CameraActionManager.getInstance().getCurrentAction(app).getAction());
    }

    @Test
    public void scanFolderPickedWhileSettingsWereRecreatedIsKept() {
        // The controller is kept, not just the activity, because recreate is called on it later.
        ActivityController<KMLauncherSettingActivity> controller = Robolectric.buildActivity(KMLauncherSettingActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.km_home_setting_list);
        shadowOf(list).populateItems();
        // Row 7 shows the My Documents setting dialog. Its change button then opens the storage
        // selector dialog fragment looked up below.
        shadowOf(list).performItemClick(7);
        shadowOf(Looper.getMainLooper()).idle();
        String tag = KMLauncherMydocumentSettingDialogFragment.class.getSimpleName();
        ((android.support.v4.app.DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag)).getDialog()
                .findViewById(R.id.scan_register_dir_setting_dialog_default_change_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog storages = (android.app.AlertDialog) ((android.support.v4.app.DialogFragment) controller.get()
                .getSupportFragmentManager().findFragmentByTag("MyDocumentStorageSelectorDialogFragment")).getDialog();
        shadowOf(storages).clickOnItem(1);
        // Storage item 1 starts a folder picker for a result. Its request code is saved so the
        // result can be delivered to the activity after it has been recreated.
        int request = shadowOf(controller.get()).getNextStartedActivityForResult().requestCode;

        // the screen is rebuilt (e.g. turned) while My Documents is open; the picked folder still arrives
        controller.recreate();
        String folder = eu.sellalin.ineoprint.common.StorageFolders.ROOT_PATH + "/scans";
        // The result goes to the new activity instance. The setting dialog, restored under the
        // same tag, must still receive the folder and save it when OK is pressed.
        controller.get().onActivityResult(request, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(new java.io.File(folder))));
        ((android.app.AlertDialog) ((android.support.v4.app.DialogFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(tag)).getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The preference holds the encoded local path, so the expected value passes the same
        // folder through encodeLocalPath.
        assertEquals(eu.sellalin.ineoprint.ui.scan.ScanFileUtils.encodeLocalPath(folder),
                LauncherSettingPrefs.getScanRegisterDefaultDirectory(app));
    }

    @Test
    public void helpAndInfoOpenEachOther() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // clickMenuItem calls the options item handler directly. Help must start Info and finish
        // itself, as the next two assertions require.
        shadowOf(help).clickMenuItem(R.id.km_lancher_home_menu_info);
        assertEquals(InfoActivity.class.getName(), next(help));
        assertTrue(help.isFinishing());
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        shadowOf(info).clickMenuItem(R.id.km_lancher_home_menu_help);
        assertEquals(HelpActivity.class.getName(), next(info));
    }

    /** Takes a photo through the home screen's camera button; the choice of what to do with it is shown. */
    private byte[] takePhoto(KMLauncherActivity home) throws Exception {
        home.findViewById(R.id.km_home_top_btn_camera).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        // The camera button must start an image capture intent whose EXTRA_OUTPUT names the media
        // store row to write into.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera writes its photo to the media store row it was handed
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A 40 by 30 bitmap compressed as JPEG at quality 90 gives small but real JPEG bytes. The
        // same bytes are returned so callers can compare them with what was printed or saved.
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Writing through the content resolver does the camera's part. The activity learns of the
        // photo only through the result delivered next.
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(jpeg.toByteArray());
        }
        // The result has null data, as from a camera that wrote to EXTRA_OUTPUT. Idling the looper
        // lets the action choice dialog fragment appear.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return jpeg.toByteArray();
    }

    @Test
    public void cameraPhotoIsPrintedFromTheActionChoice() throws Exception {
        AppPreferences.getInstance().setAppVersionName(app, "1.0");
        KMLauncherActivity home = Robolectric.buildActivity(KMLauncherActivity.class).setup().get();
        byte[] jpeg = takePhoto(home);
        // This dialog is tagged with the fragment's full class name, not its simple name as the
        // settings dialogs are.
        CameraActionSelectDialogFragment choice = (CameraActionSelectDialogFragment)
                home.getSupportFragmentManager().findFragmentByTag(CameraActionSelectDialogFragment.class.getName());
        ((android.app.AlertDialog) choice.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK with the default choice must start the print action. The intent's data path must hold
        // exactly the JPEG bytes written for the camera.
        Intent print = shadowOf(home).getNextStartedActivity();
        assertEquals("jp.co.dalvolor.action.PRINT", print.getAction());
        // SendFrom records where the print came from: Camera here, Album in the photo album test.
        assertEquals("Camera", print.getStringExtra("ineoPRINT_SendFrom"));
        org.junit.Assert.assertArrayEquals(jpeg, java.nio.file.Files.readAllBytes(new java.io.File(print.getData().getPath()).toPath()));
    }

    @Test
    public void cameraPhotoIsSavedToMyDocumentsFromTheActionChoice() throws Exception {
        AppPreferences.getInstance().setAppVersionName(app, "1.0");
        KMLauncherActivity home = Robolectric.buildActivity(KMLauncherActivity.class).setup().get();
        byte[] jpeg = takePhoto(home);
        android.app.AlertDialog choice = (android.app.AlertDialog) ((CameraActionSelectDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(CameraActionSelectDialogFragment.class.getName())).getDialog();
        // Radio 02 switches the choice from printing to saving before OK is pressed.
        choice.findViewById(R.id.camera_action_select_dialog_radio_02).performClick();
        choice.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent save = shadowOf(home).getNextStartedActivity();
        // The save intent is completed by the My Documents test helper under the name photo, so
        // the file is expected at photo.jpg in the storage root.
        eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.saveThroughDialog(save, "photo");
        org.junit.Assert.assertArrayEquals(jpeg, java.nio.file.Files.readAllBytes(
                new java.io.File(eu.sellalin.ineoprint.common.StorageFolders.ROOT_PATH, "photo.jpg").toPath()));
    }

    @Test
    public void albumPickWithoutImagesIsWarned() {
        AppPreferences.getInstance().setAppVersionName(app, "1.0");
        KMLauncherActivity home = Robolectric.buildActivity(KMLauncherActivity.class).setup().get();
        // A text file returned for REQUEST_PHOTO is not an image. The activity must show the
        // no-image dialog and start nothing.
        home.onActivityResult(KMLauncherActivity.REQUEST_PHOTO, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(new java.io.File(app.getCacheDir(), "notes.txt"))));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("DLGTAG_PHOTO_NO_IMAGE"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void albumPhotosBecomeOnePrintJob() throws Exception {
        AppPreferences.getInstance().setAppVersionName(app, "1.0");
        android.content.ClipData picked = null;
        // Two PNGs are written to the cache and gathered in one ClipData, the form a multiple pick
        // arrives in. The first item creates the ClipData and later items are appended.
        for (String name : new String[] { "one.png", "two.png" }) {
            java.io.File photo = new java.io.File(app.getCacheDir(), name);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
                android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            android.content.ClipData.Item item = new android.content.ClipData.Item(android.net.Uri.fromFile(photo));
            if (picked == null) {
                picked = new android.content.ClipData("photos", new String[] { "image/png" }, item);
            } else {
                picked.addItem(item);
            }
        }
        KMLauncherActivity home = Robolectric.buildActivity(KMLauncherActivity.class).setup().get();
        Intent result = new Intent();
        result.setClipData(picked);
        // The result carries ClipData and no data uri, so the handler has to read every item.
        home.onActivityResult(KMLauncherActivity.REQUEST_PHOTO, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        PhotoSelectDirectionDialogFragment direction = (PhotoSelectDirectionDialogFragment)
                home.getSupportFragmentManager().findFragmentByTag("DLGTAG_PHOTO_SELECT_PRINT_DIRECTION");
        ((android.app.AlertDialog) direction.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Intent print = null;
        // Idling the main looper does not advance other threads, so each pass also sleeps 100 ms.
        // There are up to 100 passes, about ten seconds. If time runs out, print stays null and
        // the next line fails with a NullPointerException.
        for (int i = 0; i < 100 && print == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            print = shadowOf(home).getNextStartedActivity();
        }
        assertEquals("Album", print.getStringExtra("ineoPRINT_SendFrom"));
        // PhotoKind must be 2 for this pick. getIntExtra returns the default 0 when the extra is
        // missing, so a missing extra also fails the check.
        assertEquals(2, print.getIntExtra("PhotoKind", 0));
        byte[] head = new byte[4];
        try (java.io.FileInputStream in = new java.io.FileInputStream(print.getData().getPath())) {
            in.read(head);
        }
        // Both photos must end up in a single file whose first four bytes are the PDF header.
        assertEquals("%PDF", new String(head, "US-ASCII"));
    }
}
