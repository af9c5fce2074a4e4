/*
 * Runs the SMB account form against a Samba share on loopback. The test fills in host, user and
 * password, opens the folder picker, walks into share/picked, confirms, and feeds the picker's
 * result back to the form. Static connection state in KMAppSmbCifsJni is reset by reflection
 * first, so a host connection or mount left by an earlier test cannot decide what the picker
 * lists. The picker fills its list asynchronously, so every step waits through waitShown before
 * acting.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static eu.sellalin.ineoprint.ui.mydocument.MyDocumentActivityTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import eu.sellalin.ineoprint.R;
import eu.sellalin.ineoprint.ui.storage.filer.FileListView;
import eu.sellalin.ineoprint.ui.storage.filer.FileListViewItem;
import eu.sellalin.ineoprint.ui.storage.smb.KMAppSmbCifsJni;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

/**
 * SMB account screen -> folder button: the picker browses the Samba share on loopback
 * (//127.0.0.1/share = /srv/smbshare, smbuser / smbpass) and hands the chosen folder back.
 */
@RunWith(RobolectricTestRunner.class)
public class SMBSelectFolderActivityTest {
    /**
     * Taken before the test sets English and put back after it, since the default locale is
     * JVM-wide.
     */
    private final Locale locale = Locale.getDefault();

    @org.junit.After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Writes a private static field of KMAppSmbCifsJni by name. The target is null because the
     * field is static, and a wrong name fails with NoSuchFieldException.
     */
    private static void resetStatic(String name, Object value) throws Exception {
        Field field = KMAppSmbCifsJni.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Waits until the picker's list shows the named entry; returns its position. */
    private static int waitShown(Activity picker, String name) throws Exception {
        // Polls for up to 60 s, idling the main looper each round, because the listing comes from
        // the network share. The first position whose name matches exactly is returned, and a
        // timeout fails with the missing name.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The adapter is null until the picker has a listing, so the loop guard skips the scan
            // on those rounds.
            ListAdapter adapter = find(picker.getWindow().getDecorView(), FileListView.class).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (name.equals(((FileListViewItem) adapter.getItem(i)).item.item.getName2())) {
                    return i;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError(name + " is not shown");
    }

    private static void tap(Activity picker, String name) throws Exception {
        // performItemClick with a null view and id 0 drives the list's item-click handling by
        // position alone, so the position must come from a completed listing.
        find(picker.getWindow().getDecorView(), FileListView.class).performItemClick(null, waitShown(picker, name), 0);
    }

    @Test
    public void pickerReturnsTheChosenFolderToTheSmbAccountScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        eu.sellalin.ineoprint.ui.storage.StorageTestSupport.freshAccounts(app);
        // Puts the shared SMB state back to no root shares, not connected and nothing mounted.
        resetStatic("rootShares", new ArrayList<String>());
        resetStatic("hostConnected", false);
        resetStatic("mounted", false);
        resetStatic("mountedShare", null);
        // Creates the folder and a file in the share's backing directory. The boolean results are
        // ignored, so reruns with the files already there still pass.
        new File("/srv/smbshare/picked").mkdirs();
        new File("/srv/smbshare/picked/inside.txt").createNewFile();

        Locale.setDefault(Locale.ENGLISH);
        // settings -> online account setup -> add SMB (types: Drive, SharePoint, Evernote, Dropbox, SMB)
        AccountManageActivity activity = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        ListView accounts = (ListView) activity.findViewById(R.id.account_list);
        // Position 4 is the SMB type row while no accounts exist and the locale is English.
        accounts.getAdapter().getView(4, null, accounts).findViewById(R.id.account_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = activity.getSupportFragmentManager().findFragmentById(R.id.edit_field).getView();
        ((EditText) form.findViewById(R.id.host_ip_edit)).setText("127.0.0.1");
        ((EditText) form.findViewById(R.id.user_name_edit)).setText("smbuser");
        ((EditText) form.findViewById(R.id.password_edit)).setText("smbpass");
        form.findViewById(R.id.goto_folder_tree_button).performClick();

        // the folder picker opens on the host, goes into share/picked and completes
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(SMBSelectFolderActivity.class, started.intent).setup().get();
        tap(picker, "share");
        tap(picker, "picked");
        // Waiting for inside.txt proves the picker has entered picked before OK is pressed.
        // Pressing OK earlier could return the parent folder.
        waitShown(picker, "inside.txt");
        // The OK action is sent straight to the options-item handler with a RoboMenuItem.
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.finder_btn_ok));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // the SMB account screen shows the chosen folder as the root folder
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        form = activity.getSupportFragmentManager().findFragmentById(R.id.edit_field).getView();
        // The form shows the picked folder relative to the host, as share, then picked, with a
        // trailing slash.
        assertEquals("share/picked/", ((EditText) form.findViewById(R.id.root_folder_edit)).getText().toString());

        // the picker opened again starts in the chosen folder
        form.findViewById(R.id.goto_folder_tree_button).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult();
        // The reopened picker should start in the folder from the form, so inside.txt must appear
        // without any taps.
        waitShown(Robolectric.buildActivity(SMBSelectFolderActivity.class, started.intent).setup().get(), "inside.txt");
    }
}
