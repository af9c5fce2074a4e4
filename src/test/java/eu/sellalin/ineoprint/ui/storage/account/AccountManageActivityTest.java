/*
 * Drives the online-account screen through Robolectric. Each test builds AccountManageActivity,
 * reads rows from its list adapter and clicks a row's account_edit button. It then works with the
 * AccountEditFragment placed in the edit_field container, and checks the result in the
 * AccountManager singleton. setUp resets that singleton before every test, so the list starts with
 * type rows only and the row positions used below hold. The default locale is set per test and
 * restored afterwards, because the number of type rows depends on it. The main looper is idled
 * after each click, so queued fragment transactions and result handling run before anything is
 * asserted.
 */
package eu.sellalin.ineoprint.ui.storage.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import eu.sellalin.ineoprint.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Settings -> online account setup: the account list, and adding, renaming and deleting an
 * account (Dropbox, whose sign-in is the plain stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManageActivityTest {
    /**
     * Captured when the test instance is created, before any test changes the default.
     * Locale.setDefault is JVM-wide, so without restoring this value a Japanese default would leak
     * into later tests.
     */
    private final Locale locale = Locale.getDefault();

    @org.junit.Before
    public void setUp() throws Exception {
        // Without this reset, an account left by another test would add an account row and shift
        // positions 3 and 4 used below.
        eu.sellalin.ineoprint.ui.storage.StorageTestSupport.freshAccounts(org.robolectric.RuntimeEnvironment.getApplication());
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static void idle() {
        // Robolectric's main looper does not run posted work by itself. Work queued by a click,
        // such as a fragment commit or an activity result, only takes effect after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.account_list);
    }

    private static View row(Activity activity, int position) {
        ListView lv = list(activity);
        // Asks the adapter for a new view instead of reading the ListView's laid-out child, so it
        // works before layout and for any position. The clicks rely on the listeners that getView
        // attaches to this view.
        return lv.getAdapter().getView(position, null, lv);
    }

    /**
     * Walks the singleton's current list and keeps entries whose storage type matches. The result
     * is an empty list, not null, when nothing matches, so callers can always call size().
     */
    private static List<AccountDataInfo> accountsOfType(int type) {
        List<AccountDataInfo> found = new ArrayList<AccountDataInfo>();
        for (AccountDataInfo info : AccountManager.getInstance().getInfoList()) {
            if (info.getStorageType() == type) {
                found.add(info);
            }
        }
        return found;
    }

    @Test
    public void listShowsTheStorageTypesAndLightStorageOnlyInJapanese() {
        Locale.setDefault(Locale.ENGLISH);
        AccountManageActivity english = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        // With no accounts, English shows one row per type, five in all. Japanese adds a sixth row
        // for LightStorage.
        assertEquals(5, list(english).getAdapter().getCount());

        Locale.setDefault(Locale.JAPANESE);
        AccountManageActivity japanese = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        assertEquals(6, list(japanese).getAdapter().getCount());
    }

    @Test
    public void addsRenamesAndDeletesADropboxAccount() throws Exception {
        Locale.setDefault(Locale.ENGLISH);
        AccountManageActivity activity = Robolectric.buildActivity(AccountManageActivity.class).setup().get();

        // tap "add" on the Dropbox row (types: Drive, SharePoint, Evernote, Dropbox, SMB)
        row(activity, 3).findViewById(R.id.account_edit).performClick();
        idle();
        // The add button shows the edit form as the fragment inside edit_field, so it is looked up
        // by that container id.
        AccountEditFragment fragment = (AccountEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.edit_field);
        // the form takes the screen above the OK button
        assertTrue(fragment.getView().getHeight() > 0);
        fragment.getView().findViewById(R.id.linkbutton).performClick();

        // the Dropbox sign-in screen runs and hands its result back
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Built from the exact intent the manage screen started, so the sign-in activity sees the
        // extras the screen put there.
        ActivityController<DropboxAuthActivity> auth = Robolectric.buildActivity(DropboxAuthActivity.class, started.intent).setup();
        idle();
        // Runs the sign-in activity through pause and onResume once more after its first idle.
        auth.pause().resume();
        // Sign-in work may finish off the main thread, so idling once is not enough. This loop
        // idles and sleeps until the activity finishes, with a 10 s cap, so a stalled flow fails
        // at the assertion below instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!auth.get().isFinishing() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(auth.get()).getResultCode());
        // Robolectric does not pass results between separately built activities, so the sign-in
        // result is handed to the manage screen by hand.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(auth.get()).getResultIntent());
        idle();

        // Read again after the result is handled, so later steps use whatever fragment now fills
        // edit_field and not the earlier reference.
        fragment = (AccountEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.edit_field);
        ((EditText) fragment.getView().findViewById(R.id.dropbox_display_name_edit)).setText("My Dropbox");
        fragment.getView().findViewById(R.id.buttonDropBox).performClick();
        idle();
        assertEquals(1, accountsOfType(AccountTypeInfo.TYPE_DROPBOX).size());
        assertEquals("My Dropbox", accountsOfType(AccountTypeInfo.TYPE_DROPBOX).get(0).getDisplayName());
        // Five type rows plus one row for the new account.
        assertEquals(6, list(activity).getAdapter().getCount());

        // rename: the account row sits under its type row
        row(activity, 4).findViewById(R.id.account_edit).performClick();
        idle();
        fragment = (AccountEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.edit_field);
        EditText name = (EditText) fragment.getView().findViewById(R.id.dropbox_display_name_edit);
        // Editing an existing account opens the form already filled with its stored display name.
        assertEquals("My Dropbox", name.getText().toString());
        name.setText("Work Dropbox");
        fragment.getView().findViewById(R.id.buttonDropBox).performClick();
        idle();
        assertEquals("Work Dropbox", accountsOfType(AccountTypeInfo.TYPE_DROPBOX).get(0).getDisplayName());

        // delete: long press, the action bar's delete, then confirm
        assertTrue(row(activity, 4).performLongClick());
        // The long press above sets activity.actionMode. A new callback for the same activity is
        // then given a RoboMenuItem carrying R.id.delete, which takes the place of tapping the
        // action bar's delete item.
        new AccountActionModeCallback(activity).onActionItemClicked(activity.actionMode, new RoboMenuItem(R.id.delete));
        idle();
        // The delete action asks for confirmation in an AlertDialog. Its positive button confirms
        // the delete.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, accountsOfType(AccountTypeInfo.TYPE_DROPBOX).size());
        // With the account gone, only the five type rows remain.
        assertEquals(5, list(activity).getAdapter().getCount());
    }

    @Test
    public void registerOnANewLightStorageFormStartsItsSignIn() {
        Locale.setDefault(Locale.JAPANESE);
        AccountManageActivity activity = Robolectric.buildActivity(AccountManageActivity.class).setup().get();

        // tap "add" on the LightStorage row, then the form's register button before linking
        row(activity, 5).findViewById(R.id.account_edit).performClick();
        idle();
        AccountEditFragment fragment = (AccountEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.edit_field);
        // Register is pressed before any sign-in has been linked.
        fragment.getView().findViewById(R.id.buttonPositiveLightStorage).performClick();
        idle();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Only which activity was started is checked: the LightStorage sign-in screen. That
        // activity is not run.
        assertEquals(LightStorageAuthActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void aFingerTapOnTheAddButtonOpensTheAccountForm() {
        Locale.setDefault(Locale.ENGLISH);
        AccountManageActivity activity = Robolectric.buildActivity(AccountManageActivity.class).setup().get();
        // Idling lets the ListView lay out its rows. getChildAt only returns laid-out rows, unlike
        // row(), so without this idle it could return null.
        idle();

        // a finger tap (down, then up) on the Dropbox row's add button, as the list shows it
        View add = list(activity).getChildAt(3).findViewById(R.id.account_edit);
        long now = SystemClock.uptimeMillis();
        // A real touch sequence inside the button's bounds at (10, 10). The up event comes 50 ms
        // after the down event, well short of a long press, so this tests the touch path and not
        // performClick.
        add.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        add.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();

        // The test only asks that some fragment now fills edit_field.
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.edit_field));
    }
}
