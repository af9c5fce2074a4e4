/*
 * Covers password encryption of single files and the lock that zips the whole My Documents folder.
 * It reuses MyDocumentActivityTest's helpers to start the screen, select entries and pick menu
 * items, and adds waitFor for work that runs outside the finder plus a driver for the lock
 * password dialog. Each test stores the password in LauncherSettingPrefs before starting the
 * screen, then checks the files on disk.
 */
package eu.sellalin.ineoprint.ui.mydocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.common.StorageFolders;
import eu.sellalin.ineoprint.ui.launcher.LauncherSettingPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * My Documents security: file encryption with a password and the My Documents folder lock.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDocumentSecurityTest {

    private Application app;
    private File root;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        root = new File(StorageFolders.ROOT_PATH);
        // Same emptying as the other tests, since they share the folder.
        MyDocumentActivityTest.clear(root);
        root.mkdirs();
    }

    /**
     * UTF-8 text lets the content be compared exactly after the round trip.
     */
    private static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
        return file;
    }

    /** Lets the background work finish and runs what it posted, until the condition holds. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round, for up to 1000 rounds of 10 ms; the final
        // idle runs what was posted once it held. A timeout does not fail here; the assertions
        // after it report.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText[] shownEdits(View view, java.util.List<EditText> found) {
        // Only shown fields are collected, so fields the dialog's layout hides are skipped. One
        // list is filled through the whole recursion; the outer call's array holds every match.
        if (view instanceof EditText && view.isShown()) {
            found.add((EditText) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownEdits(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found.toArray(new EditText[0]);
    }

    /** Types the password into every shown field of the password dialog and presses OK. */
    private static void enterPassword(MyDocumentActivity activity, String password) {
        MyDocumentLockPasswordDialogFragment fragment = passwordDialog(activity);
        assertNotNull("password dialog shown", fragment);
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        // The same text goes into every shown field, however many the dialog shows.
        for (EditText edit : shownEdits(dialog.getWindow().getDecorView(), new java.util.ArrayList<EditText>())) {
            edit.setText(password);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One idle runs what OK posted; background work is not awaited.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MyDocumentLockPasswordDialogFragment passwordDialog(MyDocumentActivity activity) {
        android.support.v4.app.FragmentManager manager = activity.getSupportFragmentManager();
        // Looks up the tag as the class's toString form, then as its plain name; null when the
        // dialog is not open.
        Object found = manager.findFragmentByTag(MyDocumentLockPasswordDialogFragment.class.toString());
        if (found == null) {
            found = manager.findFragmentByTag(MyDocumentLockPasswordDialogFragment.class.getName());
        }
        return (MyDocumentLockPasswordDialogFragment) found;
    }

    @Test
    public void encryptSelectedFileAndDecryptWithThePassword() throws Exception {
        File plain = write(new File(root, "contract.txt"), "secret terms");
        // The encrypted copy is expected under the original name plus ".ineopaenc".
        final File encrypted = new File(root, "contract.txt.ineopaenc");
        LauncherSettingPrefs.setDocLockPassword(app, "pass1234");

        final MyDocumentActivity activity = MyDocumentActivityTest.startActivity(new Intent());
        MyDocumentActivityTest.tap(activity, "contract.txt", true);
        MyDocumentActivityTest.menu(activity, R.id.mydoc_action_bar_encrypt);
        waitFor(() -> encrypted.exists() && !plain.exists());
        assertTrue(encrypted.exists());
        assertFalse(plain.exists());
        // ISO-8859-1 maps every byte to one char, so any bytes decode and the check only asks that
        // the plain text is absent.
        assertFalse(new String(Files.readAllBytes(encrypted.toPath()), "ISO-8859-1").contains("secret terms"));

        // A wrong password is refused by the dialog: the file stays encrypted
        MyDocumentActivityTest.waitIdle(activity);
        MyDocumentActivityTest.tap(activity, "contract.txt.ineopaenc", true);
        MyDocumentActivityTest.menu(activity, R.id.mydoc_action_bar_decrypt);
        enterPassword(activity, "wrong99");
        assertFalse(plain.exists());
        // After a wrong password the dialog is still open and the plain file has not come back.
        assertNotNull(passwordDialog(activity));

        // The right password decrypts it back
        enterPassword(activity, "pass1234");
        // Decryption restores the original name and content.
        waitFor(() -> plain.exists());
        assertEquals("secret terms", new String(Files.readAllBytes(plain.toPath()), "UTF-8"));
    }

    @Test
    public void lockZipsMyDocumentsAndUnlockRestoresIt() throws Exception {
        File doc = write(new File(root, "plan.txt"), "the plan");
        LauncherSettingPrefs.setDocLockPassword(app, "lockpw1");
        // The lock flag starts false; the lock sets it true when the zip is done, which waitFor
        // below watches.
        LauncherSettingPrefs.setDocLockVer210(app, false);
        final MyDocumentActivity activity = MyDocumentActivityTest.startActivity(new Intent());

        // Lock in the My Documents settings: the switch asks for the password, OK checks the free
        // space and the service zips the folder with the password
        MyDocumentActivityTest.menu(activity, R.id.setting);
        // The settings dialog is found by its fragment tag, whatever that name suggests.
        AlertDialog settings = (AlertDialog) ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("KMLauncherMydocDeleteConfDialogFragment")).getDialog();
        // The switch opens the password dialog; the settings OK afterwards starts the lock.
        settings.findViewById(R.id.km_home_settings_mydoc_lock_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        enterPassword(activity, "lockpw1");
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The zip is named by a string resource and lies inside the root folder.
        final File zip = new File(root, app.getString(R.string.mydoc_folderlock_zip_name));
        waitFor(() -> LauncherSettingPrefs.getDocLockVer210(app));
        assertTrue(LauncherSettingPrefs.getDocLockVer210(app));
        assertTrue(zip.exists());
        assertFalse(doc.exists());
        // The progress dialog closes shortly after the end
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(MyDocumentFolderLockProgressFragmentOn.class.getName()));

        // Unlock asks for the password: a wrong one is refused, the right one restores the files
        final int[] step = { -99 };
        // Unlock is started directly on the activity; only onStep is recorded, the step count is
        // ignored.
        activity.showLockPasswordDialog(new StepListener() {
            @Override
            public void onStep(int stepId) {
                step[0] = stepId;
            }

            @Override
            public void onStepCount(int totalSteps) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        enterPassword(activity, "wrongpw");
        assertNotNull(passwordDialog(activity));
        // A wrong password leaves the dialog open and the files still zipped.
        assertFalse(doc.exists());
        enterPassword(activity, "lockpw1");
        waitFor(() -> step[0] == 0);
        assertEquals(0, step[0]);
        assertEquals("the plan", new String(Files.readAllBytes(doc.toPath()), "UTF-8"));
        // Once restored, the zip is gone.
        assertFalse(zip.exists());
    }
}
